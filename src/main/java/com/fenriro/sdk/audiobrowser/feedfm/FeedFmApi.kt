/*
 * Declares the Retrofit calls to the feed.fm content service and the Moshi models of its catalogue
 * response. loadData fetches the whole catalogue in a single response. downloadFile streams one
 * track file from an absolute URL, using headers supplied on each call. ArtistJsonAdapter reads
 * and writes Artist by hand: name and id are required, others defaults to false when the key is
 * absent, and unknown keys are skipped.
 */
package com.fenriro.sdk.audiobrowser.feedfm

import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/** The feed.fm content service: the whole catalogue in one answer, and the track files. */
interface FeedFmApi {

    /**
     * The relative path "content" is resolved against the Retrofit base URL, and the headers are
     * supplied fresh on every call.
     */
    @GET("content")
    suspend fun loadData(@HeaderMap headers: Map<String, String>): FeedFmResponse

    @GET
    @Streaming
    suspend fun downloadFile(@Url fileUrl: String, @HeaderMap headers: Map<String, String>): ResponseBody
}

/** The catalogue: tracks, the ids of the popular ones, and the categories tracks are tagged with. */
@JsonClass(generateAdapter = true)
data class FeedFmResponse(
    val tracks: List<FeedFmTrack>,
    @Json(name = "popular_tracks") val popularTracks: List<String>,
    val moods: List<Category>,
    val genres: List<Category>,
    val styles: List<Category>,
    val artists: List<Artist>,
)

/** A track; its genres, moods and styles are category ids, its duration in milliseconds. */
@JsonClass(generateAdapter = true)
data class FeedFmTrack(
    val id: String,
    val title: String,
    val subtitle: String,
    val artistId: Int?,
    val downloadUrl: String,
    val imageUrl: String,
    val duration: Long,
    val genre: List<Int>,
    val moods: List<Int>,
    val styles: List<Int>,
)

/** An artist; [others] puts it in the shared "others" bucket. */
@JsonClass(generateAdapter = true)
data class Artist(
    val name: String,
    val id: Int,
    val others: Boolean,
    val imageUrl: String?,
)

class ArtistJsonAdapter(moshi: Moshi) : JsonAdapter<Artist>() {
    /**
     * The order of these names fixes the indexes selectName returns: 0 name, 1 id, 2 others, 3
     * imageUrl, and -1 for any other key.
     */
    private val options = JsonReader.Options.of("name", "id", "others", "imageUrl")
    private val stringAdapter = moshi.adapter(String::class.java)
    private val intAdapter = moshi.adapter(Int::class.java)
    private val booleanAdapter = moshi.adapter(Boolean::class.java)

    override fun fromJson(reader: JsonReader): Artist {
        var name: String? = null
        var id: Int? = null
        var others: Boolean? = null
        var imageUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key present with a JSON null throws unexpectedNull for name, id and others, while
            // imageUrl accepts null.
            when (reader.selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                1 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                2 -> others = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("others", "others", reader)
                3 -> imageUrl = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys are consumed name and value together, so the reader stays
                    // aligned for the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent key is treated differently from a null one. A missing name or id throws
        // missingProperty, while a missing others becomes false; {"name":"A","id":5} gives
        // Artist("A", 5, false, null).
        return Artist(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            id = id ?: throw Util.missingProperty("id", "id", reader),
            others = others ?: false,
            imageUrl = imageUrl,
        )
    }

    override fun toJson(writer: JsonWriter, value_: Artist?) {
        // This adapter does not accept a null Artist; Moshi's nullSafe wrapper is the way to write
        // null.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("name").value(value_.name)
        writer.name("id").value(value_.id)
        writer.name("others").value(value_.others)
        writer.name("imageUrl").value(value_.imageUrl)
        writer.endObject()
    }
}
