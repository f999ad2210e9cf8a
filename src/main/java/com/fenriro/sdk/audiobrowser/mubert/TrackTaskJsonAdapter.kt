/*
 * Converts TrackTask to and from a JSON object with four required keys. fromJson reads the keys in
 * any order and skips unknown ones. It throws unexpectedNull when a value is JSON null and
 * missingProperty when a key never appeared, naming both the Kotlin property and the JSON key.
 * toJson writes the four keys in a fixed order.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TrackTaskJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TrackTask>() {

    /**
     * Positions 0 to 3 here are the indices that selectName returns, and they must match the when
     * branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("task_id",
            "task_status_code", "task_status_text", "download_link")
    /**
     * One String adapter serves taskId, statusName and url alike.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "taskId")
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "statusCode")

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("TrackTask").append(')')
    }

    override fun fromJson(reader: JsonReader): TrackTask {
        var taskId: String? = null
        var statusCode: Int? = null
        var statusName: String? = null
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If a key repeats, each occurrence is parsed and the last value wins.
                0 -> taskId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("taskId", "task_id", reader)
                1 -> statusCode = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("statusCode", "task_status_code", reader)
                2 -> statusName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("statusName", "task_status_text", reader)
                3 -> url = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("url", "download_link", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Missing keys are detected only after the whole object is consumed, so the reader is
        // already past the object when missingProperty is thrown.
        reader.endObject()
        return TrackTask(
            taskId = taskId ?: throw Util.missingProperty("taskId", "task_id", reader),
            statusCode = statusCode ?: throw Util.missingProperty("statusCode",
                    "task_status_code", reader),
            statusName = statusName ?: throw Util.missingProperty("statusName",
                    "task_status_text", reader),
            url = url ?: throw Util.missingProperty("url", "download_link", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TrackTask?) {
        // A null value is rejected here rather than written as JSON null; wrapping the adapter
        // with nullSafe() allows null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        writer.name("task_id")
        stringAdapter.toJson(writer, value_.taskId)
        writer.name("task_status_code")
        intAdapter.toJson(writer, value_.statusCode)
        writer.name("task_status_text")
        stringAdapter.toJson(writer, value_.statusName)
        writer.name("download_link")
        stringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }
}
