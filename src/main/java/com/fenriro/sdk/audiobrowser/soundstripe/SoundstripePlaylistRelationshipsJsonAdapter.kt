/*
 * Converts a playlist's relationships object between JSON and SoundstripePlaylistRelationships,
 * passing each of its two members to a nested adapter that is fetched from Moshi once, at
 * construction. fromJson accepts the keys in any order and stores each in a local. It builds the
 * model only after endObject, so both keys are required. toJson writes the same two keys in a
 * fixed order.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class SoundstripePlaylistRelationshipsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SoundstripePlaylistRelationships>() {
    /**
     * selectName returns a key's position in this list, so 0 means playlist_categories and 1 means
     * songs; the when branches in fromJson depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "playlist_categories",
        "songs",
    )

    private val soundstripePlaylistCategoriesAdapter: JsonAdapter<SoundstripePlaylistCategories>
        = moshi.adapter(SoundstripePlaylistCategories::class.java, emptySet(),
        "playlistCategories")

    private val soundstripePlaylistSongsDataAdapter: JsonAdapter<SoundstripePlaylistSongsData> =
        moshi.adapter(SoundstripePlaylistSongsData::class.java, emptySet(), "songs")

    /**
     * Capacity 54 is the exact length of the result: 21 characters for the prefix, 32 for the type
     * name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(54) {
        append("GeneratedJsonAdapter(").append("SoundstripePlaylistRelationships")
        append(')')
    }

    override fun fromJson(reader: JsonReader): SoundstripePlaylistRelationships {
        var playlistCategories: SoundstripePlaylistCategories? = null
        var songs: SoundstripePlaylistSongsData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A key that is present but read as null by the nested adapter fails here,
                    // reporting both the Kotlin and JSON names; if the key appears twice, the
                    // later value replaces the earlier one.
                    playlistCategories =
                        soundstripePlaylistCategoriesAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("playlistCategories",
                            "playlist_categories", reader)
                }
                1 -> {
                    songs = soundstripePlaylistSongsDataAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("songs", "songs", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName leaves an unmatched name unread, so skipName above must consume
                    // it first; this call then discards the whole value, nested objects included,
                    // so extra fields are ignored.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing key can only be detected once the whole object has been read, so it is
        // reported here rather than in the loop; for example, an object with only songs fails on
        // playlistCategories.
        return SoundstripePlaylistRelationships(
            playlistCategories = playlistCategories ?: throw
                Util.missingProperty("playlistCategories", "playlist_categories", reader),
            songs = songs ?: throw
                Util.missingProperty("songs", "songs", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: SoundstripePlaylistRelationships?) {
        // Null is rejected rather than written as JSON null; callers that need null must go
        // through nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("playlist_categories")
        soundstripePlaylistCategoriesAdapter.toJson(writer, value_.playlistCategories)
        writer.name("songs")
        soundstripePlaylistSongsDataAdapter.toJson(writer, value_.songs)
        writer.endObject()
    }
}
