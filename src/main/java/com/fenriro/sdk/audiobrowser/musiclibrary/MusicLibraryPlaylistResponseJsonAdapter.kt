/*
 * Reads and writes MusicLibraryPlaylistResponse JSON with Moshi. fromJson matches each name
 * against options, fills the local fields and skips unknown keys. It then builds the object and
 * throws if id or title is missing or null. image_url may be absent or null. toJson always writes
 * all three keys, including a null image_url.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class MusicLibraryPlaylistResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MusicLibraryPlaylistResponse>() {
    /**
     * selectName returns 0, 1 or 2 for these names in this order, which are the branch numbers in
     * fromJson, and -1 for anything else.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("playlist_id", "title", "image_url")

    /**
     * One non-null string adapter reads both id and title; the "id" name is passed only when the
     * adapter is created.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "id"
    )

    /**
     * image_url uses the nullable adapter, so a JSON null is stored instead of causing an error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "imageUrl"
    )

    override fun toString(): String =
        buildString(50) {
            append("GeneratedJsonAdapter(").append("MusicLibraryPlaylistResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): MusicLibraryPlaylistResponse {
        // These start as null so that a key missing from the JSON can be detected after the loop.
        var id: String? = null
        var title: String? = null
        var imageUrl: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "id", "playlist_id", reader
                )
                1 -> title = stringAdapter.fromJson(reader) ?: throw Util
                    .unexpectedNull(
                        "title", "title", reader
                    )
                // A null or absent image_url is allowed and leaves imageUrl null.
                2 -> imageUrl = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing playlist_id is reported under the field name id, and a missing title under
        // title.
        return MusicLibraryPlaylistResponse(
            id = id ?: throw Util.missingProperty("id", "playlist_id", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader),
            imageUrl = imageUrl
        )
    }

    override fun toJson(writer: JsonWriter, value_: MusicLibraryPlaylistResponse?) {
        // A null value is refused here; callers must wrap the adapter with nullSafe() to write
        // null.
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("playlist_id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("image_url")
        nullableStringAdapter.toJson(writer, value_.imageUrl)
        writer.endObject()
    }
}
