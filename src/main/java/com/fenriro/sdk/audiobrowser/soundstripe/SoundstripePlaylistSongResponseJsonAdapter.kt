/*
 * Reads and writes SoundstripePlaylistSongResponse, a JSON object whose data member is a single
 * playlist item and whose included member is an untyped list. fromJson collects both keys in any
 * order into locals and skips every other key. It builds the model after the object ends and fails
 * if either key is absent or null. toJson emits data first, then included.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class SoundstripePlaylistSongResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SoundstripePlaylistSongResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "data", "included")

    private val soundstripePlaylistItemAdapter: JsonAdapter<SoundstripePlaylistItem> = moshi
        .adapter(SoundstripePlaylistItem::class.java, emptySet(), "data")

    /**
     * With element type Any, Moshi's standard object adapter decodes each element into plain maps,
     * lists, strings, numbers or booleans, so callers must inspect the included items themselves.
     */
    private val listOfAnyAdapter: JsonAdapter<List<Any>> = moshi.adapter(Types.newParameterizedType(
        List::class.java, Any::class.java ), emptySet(), "included")

    /**
     * 53 is 21 characters for the prefix, plus 31 for the type name, plus 1 for the parenthesis.
     */
    override fun toString(): String = buildString(53) {
        append("GeneratedJsonAdapter(").append("SoundstripePlaylistSongResponse")
        append(')')
    }

    override fun fromJson(reader: JsonReader): SoundstripePlaylistSongResponse {
        var data_: SoundstripePlaylistItem? = null
        var included: List<Any>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // The local is named data_, and that is the property name error messages
                    // report for the data key.
                    data_ = soundstripePlaylistItemAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("data_", "data", reader)
                }
                1 -> {
                    included = listOfAnyAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("included", "included", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An empty included array is accepted as an empty list; only a missing or null included
        // fails.
        return SoundstripePlaylistSongResponse(
            data = data_ ?: throw
                Util.missingProperty("data_", "data", reader),
            included = included ?: throw
                Util.missingProperty("included", "included", reader)
        )
    }

    /**
     * Null input throws before anything is written, so the writer never receives a half-opened
     * object.
     */
    override fun toJson(writer: JsonWriter, value_: SoundstripePlaylistSongResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        soundstripePlaylistItemAdapter.toJson(writer, value_.data)
        writer.name("included")
        listOfAnyAdapter.toJson(writer, value_.included)
        writer.endObject()
    }
}
