/*
 * Unwraps and wraps the result envelope. fromJson reads the object, hands the value under result
 * to the RequestAllTracksResponse adapter obtained from Moshi, and skips other keys; toJson writes
 * the single key back. The inner adapter is looked up once in the constructor and reused for every
 * call.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RequestAllTracksResultResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RequestAllTracksResultResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("result")

    private val requestAllTracksResponseAdapter: JsonAdapter<RequestAllTracksResponse> = moshi.adapter(RequestAllTracksResponse::class.java, emptySet(), "result")

    override fun toString(): String = buildString(52) {
        append("GeneratedJsonAdapter(").append("RequestAllTracksResultResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): RequestAllTracksResultResponse {
        var result: RequestAllTracksResponse? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // A JSON null under result throws here, and an absent result throws later through
                // missingProperty, so the envelope never holds a null result.
                0 -> result = requestAllTracksResponseAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result",
                    "result", reader)

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RequestAllTracksResultResponse(
            result = result ?: throw Util.missingProperty("result", "result", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RequestAllTracksResultResponse?) {
        // Writing null is rejected; wrap the adapter with nullSafe to emit a JSON null instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        requestAllTracksResponseAdapter.toJson(writer, value_.result)

        writer.endObject()
    }
}
