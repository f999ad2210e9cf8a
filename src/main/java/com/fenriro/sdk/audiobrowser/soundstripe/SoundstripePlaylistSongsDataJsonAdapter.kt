/*
 * Adapts SoundstripePlaylistSongsData, a JSON object that wraps one data array of song
 * relationship entries. fromJson reads only that key, ignores all others, and throws if it is
 * absent or null. toJson writes the array back as the only key.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class SoundstripePlaylistSongsDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SoundstripePlaylistSongsData>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "data",
    )

    /**
     * The list type is built as a parameterized type so that Moshi resolves an adapter for the
     * element class; each element's rules come from that element type's own adapter.
     */
    private val listOfSoundstripeSongRelationshipDataObjectAdapter:
            JsonAdapter<List<SoundstripeSongRelationshipDataObject>> = moshi.adapter(Types.newParameterizedType(List::class.java,
            SoundstripeSongRelationshipDataObject::class.java), emptySet(), "data")

    /**
     * Capacity 50 covers 21 characters for the prefix, 28 for the type name and 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("SoundstripePlaylistSongsData")
            .append(')')
    }

    override fun fromJson(reader: JsonReader): SoundstripePlaylistSongsData {
        var data_: List<SoundstripeSongRelationshipDataObject>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An empty array yields an empty list and passes; a JSON null here throws at
                    // once.
                    data_ = listOfSoundstripeSongRelationshipDataObjectAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("data_", "data", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are discarded whole, so they are not kept on the model.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SoundstripePlaylistSongsData(
            data = data_ ?: throw
            Util.missingProperty("data_", "data", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: SoundstripePlaylistSongsData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        // Only data is written, so input keys that fromJson ignored are lost on a round trip.
        listOfSoundstripeSongRelationshipDataObjectAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
