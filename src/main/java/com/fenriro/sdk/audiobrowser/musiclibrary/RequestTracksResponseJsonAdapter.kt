/*
 * Converts RequestTracksResponse to and from JSON with Moshi, using three delegate adapters built
 * once from the Moshi instance. fromJson reads keys in any order and insists only on tracks; the
 * four nullable properties stay null when absent. toJson writes all five keys in a fixed order and
 * passes nullable values straight to their delegates.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * JsonAdapter for [RequestTracksResponse] to serialize and deserialize this class to/from JSON
 */
class RequestTracksResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<RequestTracksResponse>() {
    /**
     * selectName returns the position in this list, so indices 0 to 4 in fromJson depend on this
     * order.
     */
    private val options = JsonReader.Options.of(
        "next_page", "previous_page", "playlist_id", "title",
        "tracks"
    )
    /**
     * One nullable adapter serves both next_page and previous_page; the last argument only labels
     * lookup errors.
     */
    private val nullablePageParamsAdapter = moshi.adapter<PageParams?>(
        PageParams::class.java,
        emptySet(), "nextPage"
    )
    /**
     * Reused for both playlist_id and title, although it is labelled playlistId.
     */
    private val nullableStringAdapter = moshi.adapter<String?>(
        String::class.java, emptySet(),
        "playlistId"
    )
    private val listOfMusicLibraryTrackResponseAdapter =
        moshi.adapter<List<MusicLibraryTrackResponse>>(
            Types.newParameterizedType(
                List::class.java,
                MusicLibraryTrackResponse::class.java
            ), emptySet(), "tracks"
        )

    override fun toString(): String = "GeneratedJsonAdapter(${"RequestTracksResponse"})"

    override fun fromJson(reader: JsonReader): RequestTracksResponse {
        var nextPage: PageParams? = null
        var prevPage: PageParams? = null
        var playlistId: String? = null
        var title: String? = null
        var tracks: List<MusicLibraryTrackResponse>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Nullable properties keep whatever the delegate returns, so an explicit null and
                // a missing key both end as null.
                0 -> nextPage = nullablePageParamsAdapter.fromJson(reader)
                1 -> prevPage = nullablePageParamsAdapter.fromJson(reader)
                2 -> playlistId = nullableStringAdapter.fromJson(reader)
                3 -> title = nullableStringAdapter.fromJson(reader)
                // tracks is the only required field, and a JSON null here fails immediately.
                4 -> tracks = listOfMusicLibraryTrackResponseAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "tracks", "tracks",
                        reader
                    )
                -1 -> {
                    // Unmatched keys are skipped together with their values, so extra fields do
                    // not stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"tracks":[],"title":null,"extra":1} yields an empty track list with every
        // other property null; if tracks is absent, missingProperty raises an error.
        return RequestTracksResponse(
            nextPage = nextPage,
            prevPage = prevPage,
            playlistId = playlistId,
            title = title,
            tracks = tracks ?: throw Util.missingProperty("tracks", "tracks", reader)
        )
    }

    /**
     * Throws on a null value rather than writing a JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: RequestTracksResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("next_page")
        nullablePageParamsAdapter.toJson(writer, value_.nextPage)
        writer.name("previous_page")
        nullablePageParamsAdapter.toJson(writer, value_.prevPage)
        writer.name("playlist_id")
        nullableStringAdapter.toJson(writer, value_.playlistId)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("tracks")
        listOfMusicLibraryTrackResponseAdapter.toJson(writer, value_.tracks)
        writer.endObject()
    }
}
