/*
 * Maps a playlist listing to and from SoundstripePlaylistsResponse: a JSON object holding a data
 * array of playlist items and a links object. Parsing of the list elements and of links goes to
 * two adapters that are fetched from Moshi once, at construction. fromJson gathers both values in
 * any key order, requires both, and ignores every other key. toJson writes data before links.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class SoundstripePlaylistsResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SoundstripePlaylistsResponse>() {
    /**
     * Indices 0 and 1 from selectName match the data and links branches in fromJson, so adding a
     * name means adding a branch with the matching index.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "data",
        "links",
    )

    private val listOfSoundstripePlaylistItemAdapter: JsonAdapter<List<SoundstripePlaylistItem>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            SoundstripePlaylistItem::class.java), emptySet(), "data")

    private val soundstripeLinksAdapter: JsonAdapter<SoundstripeLinks> = moshi
        .adapter(SoundstripeLinks::class.java, emptySet(), "links")

    /**
     * Capacity 50 covers the 21-character prefix, the 28-character type name and the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("SoundstripePlaylistsResponse")
            .append(')')
    }

    override fun fromJson(reader: JsonReader): SoundstripePlaylistsResponse {
        var data_: List<SoundstripePlaylistItem>? = null
        var links: SoundstripeLinks? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    data_ = listOfSoundstripePlaylistItemAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("data_", "data", reader)
                }
                // Unlike the other branches, this one has no braces, but it behaves the same way:
                // a null links value throws at once.
                1 ->
                    links = soundstripeLinksAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("links", "links", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both fields must be non-null, so a response without links fails; for example, an object
        // with only an empty data array fails on links.
        return SoundstripePlaylistsResponse(
            data = data_ ?: throw
            Util.missingProperty("data_", "data", reader),
            links = links ?: throw
            Util.missingProperty("links", "links", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: SoundstripePlaylistsResponse?) {
        // Writing null requires nullSafe(); otherwise this throws before any output, so the writer
        // never receives a partial object.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        listOfSoundstripePlaylistItemAdapter.toJson(writer, value_.data)
        writer.name("links")
        soundstripeLinksAdapter.toJson(writer, value_.links)
        writer.endObject()
    }
}
