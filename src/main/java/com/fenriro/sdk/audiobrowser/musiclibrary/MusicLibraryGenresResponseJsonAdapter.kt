/*
 * Reads and writes MusicLibraryGenresResponse JSON with Moshi. Each list is handed to a
 * List<MusicLibraryPlaylistResponse> adapter, which is taken from the Moshi instance in the
 * constructor. fromJson walks the object's names, keeps the genres value and skips any other key.
 * It then fails if genres was null or never present. toJson writes that single key.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class MusicLibraryGenresResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MusicLibraryGenresResponse>() {
    /**
     * selectName returns 0 for "genres" and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("genres")

    private val listOfMusicLibraryPlaylistResponseAdapter:
            JsonAdapter<List<MusicLibraryPlaylistResponse>> =
            moshi.adapter(
                Types.newParameterizedType(
                    List::class.java,
                    MusicLibraryPlaylistResponse::class.java
                ),
                emptySet(), "genres"
            )

    override fun toString(): String =
        buildString(48) {
            append("GeneratedJsonAdapter(").append("MusicLibraryGenresResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): MusicLibraryGenresResponse {
        // The value stays null until the key is read, so a missing key is caught after the loop.
        // If the key appears twice, the last value wins.
        var genres: List<MusicLibraryPlaylistResponse>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    genres =
                        listOfMusicLibraryPlaylistResponseAdapter.fromJson(reader) ?: throw Util
                            .unexpectedNull(
                                "genres", "genres", reader
                            )
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The name and its value are both skipped so the reader stays lined up on the
                    // next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Util.missingProperty is thrown when the genres key never appeared.
        return MusicLibraryGenresResponse(
            genres = genres ?: throw Util
                .missingProperty("genres", "genres", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MusicLibraryGenresResponse?) {
        // A null value is refused here; callers must wrap the adapter with nullSafe() to write
        // null.
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("genres")
        listOfMusicLibraryPlaylistResponseAdapter.toJson(writer, value_.genres)
        writer.endObject()
    }
}
