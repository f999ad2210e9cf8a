/*
 * Converts RequestHomePageResponse to and from JSON with Moshi. Its three list properties go to
 * list adapters that are built once from the Moshi instance. fromJson reads keys in any order and
 * builds the result only after endObject, so each key must appear with a non-null value. toJson
 * writes the three keys back in a fixed order.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * JsonAdapter for [RequestHomePageResponse] to serialize and deserialize this class to/from JSON
 */
class RequestHomePageResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<RequestHomePageResponse>() {
    /**
     * Key order here fixes the indices that selectName returns in fromJson: 0 is popular_tracks, 1
     * is genre_playlists and 2 is collections.
     */
    private val options = JsonReader.Options.of("popular_tracks", "genre_playlists", "collections")
    private val listOfMusicLibraryTrackResponseAdapter =
        moshi.adapter<List<MusicLibraryTrackResponse>>(
            Types.newParameterizedType(
                List::class.java,
                MusicLibraryTrackResponse::class.java
            ), emptySet(), "popularTracks"
        )
    /**
     * Serves both genre_playlists and collections, which share an element type; the last argument
     * only labels lookup errors.
     */
    private val listOfMusicLibraryPlaylistResponseAdapter =
        moshi.adapter<List<MusicLibraryPlaylistResponse>>(
            Types.newParameterizedType(
                List::class.java,
                MusicLibraryPlaylistResponse::class.java
            ), emptySet(), "genrePlaylists"
        )

    override fun toString(): String = "GeneratedJsonAdapter(${"RequestHomePageResponse"})"

    override fun fromJson(reader: JsonReader): RequestHomePageResponse {
        var popularTracks: List<MusicLibraryTrackResponse>? = null
        var genrePlaylists: List<MusicLibraryPlaylistResponse>? = null
        var collections: List<MusicLibraryPlaylistResponse>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1; a repeated key overwrites its earlier value, so the last one
            // wins.
            when (reader.selectName(options)) {
                // An explicit JSON null fails at once through unexpectedNull instead of being
                // stored, because the property is non-nullable.
                0 -> popularTracks = listOfMusicLibraryTrackResponseAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "popularTracks", "popular_tracks",
                        reader
                    )
                1 -> genrePlaylists = listOfMusicLibraryPlaylistResponseAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "genrePlaylists", "genre_playlists",
                        reader
                    )
                2 -> collections = listOfMusicLibraryPlaylistResponseAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "collections", "collections",
                    reader
                )
                -1 -> {
                    // selectName leaves an unmatched name unread, so both the name and its value
                    // are skipped to reach the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key absent from the object leaves its local variable null, which missingProperty turns
        // into an error. For example, {"popular_tracks":[],"genre_playlists":[]} fails on
        // collections, while empty lists are accepted.
        return RequestHomePageResponse(
            popularTracks = popularTracks ?: throw Util.missingProperty(
                "popularTracks", "popular_tracks", reader
            ),
            genrePlaylists = genrePlaylists ?: throw Util.missingProperty(
                "genrePlaylists",
                "genre_playlists", reader
            ),
            collections = collections ?: throw Util.missingProperty("collections", "collections", reader)
        )
    }

    /**
     * A null value is rejected instead of being written; callers that need null support wrap this
     * adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: RequestHomePageResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("popular_tracks")
        listOfMusicLibraryTrackResponseAdapter.toJson(writer, value_.popularTracks)
        writer.name("genre_playlists")
        listOfMusicLibraryPlaylistResponseAdapter.toJson(writer, value_.genrePlaylists)
        writer.name("collections")
        listOfMusicLibraryPlaylistResponseAdapter.toJson(writer, value_.collections)
        writer.endObject()
    }
}
