/*
 * Reads and writes RequestAllTracksResponse as an object with keys next_page, previous_page and
 * tracks. The two page keys share one nullable PageParams adapter, so an absent key or a JSON null
 * leaves that page null without error. tracks goes through a List adapter and is the only
 * mandatory key: null throws unexpectedNull and absence throws missingProperty.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RequestAllTracksResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RequestAllTracksResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("next_page", "previous_page", "tracks")

    private val nullablePageParamsAdapter: JsonAdapter<PageParams?> = moshi.adapter(PageParams::class.java,
        emptySet(), "nextPage")

    /**
     * The parameterized type keeps the element type MusicLibraryTrackResponse, which a bare List
     * class would lose.
     */
    private val listOfMusicLibraryTrackResponseAdapter: JsonAdapter<List<MusicLibraryTrackResponse>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            MusicLibraryTrackResponse::class.java), emptySet(), "tracks")

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("RequestAllTracksResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): RequestAllTracksResponse {
        var nextPage: PageParams? = null
        var prevPage: PageParams? = null
        var tracks: List<MusicLibraryTrackResponse>? = null
        reader.beginObject()
        // Keys may come in any order. Unmatched keys give -1 and their values are skipped, so
        // extra fields in the payload are ignored.
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> nextPage = nullablePageParamsAdapter.fromJson(reader)
                1 -> prevPage = nullablePageParamsAdapter.fromJson(reader)
                2 -> tracks = listOfMusicLibraryTrackResponseAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("tracks", "tracks", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RequestAllTracksResponse(
            nextPage = nextPage,
            prevPage = prevPage,
            tracks = tracks ?: throw Util.missingProperty("tracks", "tracks", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RequestAllTracksResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The page keys are written even when their value is null. Whether that null appears in
        // the output depends on the writer's serializeNulls setting.
        writer.name("next_page")
        nullablePageParamsAdapter.toJson(writer, value_.nextPage)

        writer.name("previous_page")
        nullablePageParamsAdapter.toJson(writer, value_.prevPage)

        writer.name("tracks")
        listOfMusicLibraryTrackResponseAdapter.toJson(writer, value_.tracks)

        writer.endObject()
    }
}
