/*
 * Converts one song entry holding id, type, attributes and relationships to and from
 * SoundstripeSongItem. It hands attributes and relationships to their own adapters, and reads id
 * and type as strings. fromJson accepts the members in any order and skips unknown ones. Each of
 * the four members must be present and non-null, otherwise reading fails with a JsonDataException.
 * toJson writes the four members back in a fixed order.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * SongItem JsonAdapter.
 */
public class SoundstripeSongItemJsonAdapter(moshi: Moshi) :
  JsonAdapter<SoundstripeSongItem>() {
    public override fun toString(): String = "GeneratedJsonAdapter(${"SoundstripeSongItem"})"

    /**
     * One String adapter reads both id and type. A JSON number such as 42 for id is rejected, not
     * converted to text.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, setOf(), "id")

    private val soundstripeSongAttributesAdapter: JsonAdapter<SoundstripeSongAttributes> = moshi.
        adapter(SoundstripeSongAttributes::class.java, setOf(), "attributes")

    private val soundstripeSongRelationshipsAdapter: JsonAdapter<SoundstripeSongRelationships> = moshi.
        adapter(SoundstripeSongRelationships::class.java, setOf(),
            "relationships")

    /**
     * The positions here, id as 0 through relationships as 3, are the values the when branches
     * match on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "attributes",
        "relationships")

    override fun fromJson(reader: JsonReader): SoundstripeSongItem {
        var id: String? = null
        var type: String? = null
        var attributes: SoundstripeSongAttributes? = null
        var relationships: SoundstripeSongRelationships? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null fails immediately. The missingProperty check below catches only
                // members that never appear.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                reader)
                1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
                reader)
                // The nested attributes object is parsed by its own adapter, so unknown or null
                // fields inside it do not fail here.
                2 -> attributes = soundstripeSongAttributesAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("attributes", "attributes", reader)
                3 -> relationships = soundstripeSongRelationshipsAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("relationships", "relationships", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The result is built only after endObject, because members can arrive in any order and
        // all four must be known first.
        return SoundstripeSongItem(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            attributes = attributes ?: throw Util.missingProperty("attributes",
                "attributes", reader),
            relationships = relationships ?: throw Util.missingProperty("relationships",
                "relationships", reader)
        )
    }

    /**
     * The value must be non-null; callers that need JSON null should wrap the adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: SoundstripeSongItem?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("attributes")
        soundstripeSongAttributesAdapter.toJson(writer, value.attributes)
        writer.name("relationships")
        soundstripeSongRelationshipsAdapter.toJson(writer, value.relationships)
        writer.endObject()
    }
}
