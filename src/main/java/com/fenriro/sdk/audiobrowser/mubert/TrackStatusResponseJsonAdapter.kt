/*
 * Converts TrackStatusResponse to and from a JSON object whose "data" and "error" entries are both
 * optional. fromJson reads them in one pass, skips any other key, and does not fail when a key is
 * missing. toJson always emits both names in the same order.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TrackStatusResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TrackStatusResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("data", "error")
    private val nullableRequestTrackDataAdapter: JsonAdapter<RequestTrackData?> =
        moshi.adapter(RequestTrackData::class.java, emptySet(), "data")
    private val nullableErrorAdapter: JsonAdapter<Error?> = moshi.adapter(Error::class.java,
        emptySet(), "error")

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("TrackStatusResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): TrackStatusResponse {
        // Both start as null, so a response without "data" or "error" yields a TrackStatusResponse
        // with that field null; TrackStatusResultMapper decides what that case means.
        var data: RequestTrackData? = null
        var error: Error? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> data = nullableRequestTrackDataAdapter.fromJson(reader)
                1 -> error = nullableErrorAdapter.fromJson(reader)
                -1 -> {
                    // An unknown key is dropped together with its value, so extra fields do not
                    // break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TrackStatusResponse(
            data = data,
            error = error
        )
    }

    override fun toJson(writer: JsonWriter, value_: TrackStatusResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        writer.name("data")
        nullableRequestTrackDataAdapter.toJson(writer, value_.data)
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
