/*
 * Converts RequestTrackParams to and from a JSON object whose seven members are all strings,
 * reusing one String adapter from the Moshi instance. fromJson reads keys in any order into local
 * nullable variables, matching each key through the options table by index. The object is built
 * only after the closing brace. A JSON null for any key, or a key still absent at the end, raises
 * an error naming both the Kotlin property and the JSON key. toJson writes the keys in a fixed
 * order, mapping mubertPAT to "pat" and tracksCount to "tracks_count".
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RequestTrackParamsJsonAdapter(moshi: Moshi) : JsonAdapter<RequestTrackParams>() {
    /**
     * The order of these names fixes the indices selectName returns in fromJson: 0 is "pat" and 6
     * is "tracks_count". Reordering this list without reordering the when branches would store
     * values in the wrong properties.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("pat", "playlist", "duration", "format", "intencity", "bitrate",
            "tracks_count")

    /**
     * A single adapter is enough because every property is a non-null String.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "mubertPAT")

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("RequestTrackParams").append(')')
    }

    override fun fromJson(reader: JsonReader): RequestTrackParams {
        // Every property starts null, so a value still null after the loop means its key never
        // appeared in the input.
        var mubertPAT: String? = null
        var playlist: String? = null
        var duration: String? = null
        var format: String? = null
        var intencity: String? = null
        var bitrate: String? = null
        var tracksCount: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the index of a known key, or -1 for any other key. If a key
            // repeats, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null is rejected here rather than left for the missing-property
                    // check; for example, {"pat": null} fails at once with both names in the
                    // message.
                    mubertPAT =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mubertPAT",
                            "pat", reader)
                }

                1 -> {
                    playlist =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("playlist",
                            "playlist", reader)
                }

                2 -> {
                    duration =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration",
                            "duration", reader)
                }

                3 -> {
                    format =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("format",
                            "format", reader)
                }

                4 -> {
                    intencity =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("intencity",
                            "intencity", reader)
                }

                5 -> {
                    bitrate =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bitrate",
                            "bitrate", reader)
                }

                6 -> {
                    tracksCount =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tracksCount",
                            "tracks_count", reader)
                }

                -1 -> {
                    // Unknown keys are consumed together with their values and ignored, so extra
                    // members in the input do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each elvis throws if its key never appeared. An object lacking "bitrate", for example,
        // fails with a missing-property error instead of producing a partly filled
        // RequestTrackParams.
        return RequestTrackParams(
            mubertPAT = mubertPAT ?: throw Util.missingProperty("mubertPAT", "pat", reader),
            playlist = playlist ?: throw Util.missingProperty("playlist", "playlist", reader),
            duration = duration ?: throw Util.missingProperty("duration", "duration", reader),
            format = format ?: throw Util.missingProperty("format", "format", reader),
            intencity = intencity ?: throw Util.missingProperty("intencity", "intencity", reader),
            bitrate = bitrate ?: throw Util.missingProperty("bitrate", "bitrate", reader),
            tracksCount = tracksCount ?: throw Util.missingProperty("tracksCount", "tracks_count",
                reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: RequestTrackParams?) {
        if (value_ == null) {
            // A null value is an error here; to allow null, callers must wrap the adapter with
            // nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Output key order is fixed and does not depend on the order in which the keys were read.
        writer.name("pat")
        stringAdapter.toJson(writer, value_.mubertPAT)
        writer.name("playlist")
        stringAdapter.toJson(writer, value_.playlist)
        writer.name("duration")
        stringAdapter.toJson(writer, value_.duration)
        writer.name("format")
        stringAdapter.toJson(writer, value_.format)
        writer.name("intencity")
        stringAdapter.toJson(writer, value_.intencity)
        writer.name("bitrate")
        stringAdapter.toJson(writer, value_.bitrate)
        writer.name("tracks_count")
        stringAdapter.toJson(writer, value_.tracksCount)
        writer.endObject()
    }
}
