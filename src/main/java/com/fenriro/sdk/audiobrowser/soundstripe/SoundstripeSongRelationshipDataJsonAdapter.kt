/*
 * Converts an object whose single member, data, is a list of SoundstripeSongRelationshipDataObject
 * to and from SoundstripeSongRelationshipData. fromJson consumes the whole object, keeps only data
 * and drops every other member. It fails when data is absent or null, though an empty array is
 * accepted and yields an empty list. toJson writes back an object holding only data.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * SongRelationshipData JsonAdapter.
 */
class SoundstripeSongRelationshipDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<SoundstripeSongRelationshipData>() {

    override fun toString(): String = "GeneratedJsonAdapter(${"SoundstripeSongRelationshipData"})"

    /**
     * The parameterized List type gives Moshi the element class, so each array entry goes through
     * its object adapter.
     */
    private val listOfSoundstripeSongRelationshipDataObjectAdapter = moshi.adapter<List<SoundstripeSongRelationshipDataObject>>(
        Types.newParameterizedType(List::class.java, SoundstripeSongRelationshipDataObject::class.java), setOf(), "data")

    /**
     * With a single name, selectName returns 0 for data and -1 for anything else.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data")

    override fun fromJson(reader: JsonReader): SoundstripeSongRelationshipData {
        var data: List<SoundstripeSongRelationshipDataObject>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // "data": null throws here, while "data": [] gives an empty list.
                0 -> data = listOfSoundstripeSongRelationshipDataObjectAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("data_", "data", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // If the object had no data member, the local is still null and reading fails here.
        return SoundstripeSongRelationshipData(
            data = data ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    /**
     * A null value is refused here rather than written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value: SoundstripeSongRelationshipData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        listOfSoundstripeSongRelationshipDataObjectAdapter.toJson(writer, value.data)
        writer.endObject()
    }
}
