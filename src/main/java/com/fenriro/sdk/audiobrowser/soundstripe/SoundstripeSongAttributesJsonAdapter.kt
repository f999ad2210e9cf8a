/*
 * Converts the song attribute object to and from SoundstripeSongAttributes, matching nine member
 * names against a fixed options table. Every member is optional: an absent member or a JSON null
 * leaves its field null, and unknown names are skipped. The result is built only after the whole
 * object has been read. toJson writes all nine names in the same order they are listed for
 * reading. Whether null values appear in the output depends on the writer's serializeNulls
 * setting.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * SongAttributes JsonAdapter.
 */
public class SoundstripeSongAttributesJsonAdapter(moshi: Moshi) :
  JsonAdapter<SoundstripeSongAttributes>() {

    public override fun toString(): String = "GeneratedJsonAdapter(${"SoundstripeSongAttributes"})"

    /**
     * The boxed Int type lets a JSON null become null instead of failing. A number with a
     * fraction, such as 120.5, is still rejected by Moshi's Int adapter.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        setOf(), "bpm")

    /**
     * This one String adapter serves description, energy, lyrics and title; the name passed here
     * appears only in Moshi's error messages.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        setOf(), "description")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.
        adapter(Boolean::class.javaObjectType, setOf(), "explicit")

    /**
     * key, playlist_ids and tags are read untyped, so Moshi returns its standard shapes: maps for
     * objects, lists for arrays, Double for numbers, plus String and Boolean. For example, tags of
     * ["a", 2] arrives as a list holding "a" and 2.0.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> =
        moshi.adapter(Any::class.java, setOf(), "key")

    /**
     * The index for each name is its position here, from bpm as 0 to title as 8. The when branches
     * below rely on that numbering.
     */
    private val options: JsonReader.Options = JsonReader.
        Options.of("bpm", "description", "energy", "explicit",
            "key", "lyrics", "playlist_ids", "tags", "title")

    override fun fromJson(reader: JsonReader): SoundstripeSongAttributes {
        var bpm: Int? = null
        var description: String? = null
        var energy: String? = null
        var explicit: Boolean? = null
        var key: Any? = null
        var lyrics: String? = null
        var playlistIds: Any? = null
        var tags: Any? = null
        var title: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // No branch throws on null, unlike the other adapters, so a partial or empty object {}
            // still yields attributes with every field null.
            when (reader.selectName(options)) {
                0 -> bpm = nullableIntAdapter.fromJson(reader)
                1 -> description = nullableStringAdapter.fromJson(reader)
                2 -> energy = nullableStringAdapter.fromJson(reader)
                3 -> explicit = nullableBooleanAdapter.fromJson(reader)
                4 -> key = nullableAnyAdapter.fromJson(reader)
                5 -> lyrics = nullableStringAdapter.fromJson(reader)
                6 -> playlistIds = nullableAnyAdapter.fromJson(reader)
                7 -> tags = nullableAnyAdapter.fromJson(reader)
                8 -> title = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // An unknown member is consumed as both name and value, so the loop resumes at
                    // the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SoundstripeSongAttributes(
            bpm = bpm,
            description = description,
            energy = energy,
            explicit = explicit,
            key = key,
            lyrics = lyrics,
            playlistIds = playlistIds,
            tags = tags,
            title = title
        )
    }

    /**
     * A null value is refused here rather than written as JSON null; nullSafe() is the way to
     * accept one.
     */
    override fun toJson(writer: JsonWriter, value: SoundstripeSongAttributes?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("bpm")
        nullableIntAdapter.toJson(writer, value.bpm)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("energy")
        nullableStringAdapter.toJson(writer, value.energy)
        writer.name("explicit")
        nullableBooleanAdapter.toJson(writer, value.explicit)
        writer.name("key")
        nullableAnyAdapter.toJson(writer, value.key)
        writer.name("lyrics")
        nullableStringAdapter.toJson(writer, value.lyrics)
        writer.name("playlist_ids")
        nullableAnyAdapter.toJson(writer, value.playlistIds)
        writer.name("tags")
        nullableAnyAdapter.toJson(writer, value.tags)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.endObject()
    }
}
