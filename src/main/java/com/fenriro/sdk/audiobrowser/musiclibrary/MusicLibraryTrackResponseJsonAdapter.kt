/*
 * Reads and writes MusicLibraryTrackResponse with Moshi's streaming JsonReader and JsonWriter.
 * fromJson collects each recognised key into a nullable local, matching names by their index in
 * options, then builds the response once the object closes, so keys may arrive in any order. Seven
 * fields are required and fail both when sent as null and when never sent, while genre, mood and
 * image URL stay null when absent.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MusicLibraryTrackResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MusicLibraryTrackResponse>() {
    /**
     * The index of each name here is the value selectName returns, so the when branches below must
     * keep the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("external_id", "title", "subtitle", "artist", "album", "duration", "url", "genre", "mood", "image_url")

    /**
     * The last argument only names the property in error messages; this one String adapter serves
     * every required field.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "trackId")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "duration")

    /**
     * Same String type as stringAdapter; nullability is decided by whether the branch below throws
     * on null, not by the adapter.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "genre")

    override fun toString(): String = "GeneratedJsonAdapter(MusicLibraryTrackResponse)"

    override fun fromJson(reader: JsonReader): MusicLibraryTrackResponse {
        reader.beginObject()
        var trackId: String? = null
        var title: String? = null
        var subtitle: String? = null
        var artist: String? = null
        var album: String? = null
        var duration: Long? = null
        var url: String? = null
        var genre: String? = null
        var mood: String? = null
        var imageUrl: String? = null
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                // A JSON null for a required field throws at once, naming both the property and
                // the JSON key, before the object is finished.
                0 -> trackId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("trackId", "external_id", reader)
                1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                        "title", reader)
                2 -> subtitle = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("subtitle", "subtitle", reader)
                3 -> artist = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("artist",
                        "artist", reader)
                4 -> album = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("album",
                        "album", reader)
                5 -> duration = longAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("duration", "duration", reader)
                6 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url",
                        reader)
                7 -> genre = nullableStringAdapter.fromJson(reader)
                8 -> mood = nullableStringAdapter.fromJson(reader)
                9 -> imageUrl = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value too keeps the reader aligned on the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A required field still null here was never sent, which throws missingProperty; the three
        // optional fields pass through as null.
        return MusicLibraryTrackResponse(
            trackId = trackId ?: throw Util.missingProperty("trackId", "external_id", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader),
            subtitle = subtitle ?: throw Util.missingProperty("subtitle", "subtitle", reader),
            artist = artist ?: throw Util.missingProperty("artist", "artist", reader),
            album = album ?: throw Util.missingProperty("album", "album", reader),
            duration = duration ?: throw Util.missingProperty("duration", "duration", reader),
            url = url ?: throw Util.missingProperty("url", "url", reader),
            genre = genre,
            mood = mood,
            imageUrl = imageUrl
        )
    }

    override fun toJson(writer: JsonWriter, value_: MusicLibraryTrackResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same fixed order as options, one per property, with the optional
        // ones handed to the nullable adapter.
        writer.beginObject()
        writer.name("external_id")
        stringAdapter.toJson(writer, value_.trackId)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("subtitle")
        stringAdapter.toJson(writer, value_.subtitle)
        writer.name("artist")
        stringAdapter.toJson(writer, value_.artist)
        writer.name("album")
        stringAdapter.toJson(writer, value_.album)
        writer.name("duration")
        longAdapter.toJson(writer, value_.duration)
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("genre")
        nullableStringAdapter.toJson(writer, value_.genre)
        writer.name("mood")
        nullableStringAdapter.toJson(writer, value_.mood)
        writer.name("image_url")
        nullableStringAdapter.toJson(writer, value_.imageUrl)
        writer.endObject()
    }
}
