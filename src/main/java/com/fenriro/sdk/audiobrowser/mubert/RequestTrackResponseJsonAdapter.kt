/*
 * Converts RequestTrackResponse to and from JSON with two optional members, "data" and "error",
 * each handled by the Moshi adapter for its type. fromJson accepts both missing keys and JSON
 * nulls, leaving the property null. An object with neither key yields a response with both fields
 * null.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RequestTrackResponseJsonAdapter(moshi: Moshi) : JsonAdapter<RequestTrackResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data", "error")

    private val nullableRequestTrackDataAdapter: JsonAdapter<RequestTrackData> =
        moshi.adapter(RequestTrackData::class.java, emptySet(), "data")

    private val nullableErrorAdapter: JsonAdapter<Error> =
        moshi.adapter(Error::class.java, emptySet(), "error")

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("RequestTrackResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): RequestTrackResponse {
        var data: RequestTrackData? = null
        var error: Error? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Whatever the delegate adapter returns is stored as is; no null check is made,
                // and a repeated key keeps its last value.
                0 -> data = nullableRequestTrackDataAdapter.fromJson(reader)
                1 -> error = nullableErrorAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RequestTrackResponse(
            data = data,
            error = error,
        )
    }

    override fun toJson(writer: JsonWriter, value_: RequestTrackResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Both keys are always written, whether or not the corresponding property is null.
        writer.name("data")
        nullableRequestTrackDataAdapter.toJson(writer, value_.data)
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
