/*
 * Reads a JSON object holding six list-valued keys into a FeedFmResponse with Moshi, and writes
 * one back out. fromJson takes keys in any order and matches each one against options by its
 * position. It hands each value to the list adapter for that element type and skips keys it does
 * not know. After the object closes, it insists that all six keys appeared. toJson writes the same
 * six keys in a fixed order with the same adapters, so the JSON key "popular_tracks" maps to
 * popularTracks in both directions.
 */
package com.fenriro.sdk.audiobrowser.feedfm

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FeedFmResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FeedFmResponse>() {
  /**
   * selectName returns a position in this list, from 0 for "tracks" to 5 for "artists", and the
   * branches in fromJson rely on that order, so reordering these names without changing the
   * branches stores values in the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("tracks", "popular_tracks",
      "moods", "genres", "styles", "artists")

  private val listOfFeedFmTrackAdapter: JsonAdapter<List<FeedFmTrack>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      FeedFmTrack::class.java), emptySet(), "tracks")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "popularTracks")

  /**
   * A single instance serves moods, genres and styles, because all three hold lists of the same
   * element type.
   */
  private val listOfCategoryAdapter: JsonAdapter<List<Category>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      Category::class.java), emptySet(), "moods")

  private val listOfArtistAdapter: JsonAdapter<List<Artist>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Artist::class.java), emptySet(),
      "artists")

  override fun toString(): String = "GeneratedJsonAdapter(FeedFmResponse)"

  override fun fromJson(reader: JsonReader): FeedFmResponse {
    // Each slot stays null until its key is read, so a null left after the loop means the key was
    // absent.
    var tracks: List<FeedFmTrack>? = null
    var popularTracks: List<String>? = null
    var moods: List<Category>? = null
    var genres: List<Category>? = null
    var styles: List<Category>? = null
    var artists: List<Artist>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key that is present but holds JSON null fails here at once; an absent key only fails
        // after endObject. If a key appears twice, the later value overwrites the earlier one.
        0 -> tracks =
            listOfFeedFmTrackAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tracks",
                "tracks", reader)
        1 -> popularTracks =
            listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("popularTracks",
                "popular_tracks", reader)
        2 -> moods = listOfCategoryAdapter.fromJson(reader) ?: throw Util.unexpectedNull("moods",
            "moods", reader)
        3 -> genres = listOfCategoryAdapter.fromJson(reader) ?: throw Util.unexpectedNull("genres",
            "genres", reader)
        4 -> styles = listOfCategoryAdapter.fromJson(reader) ?: throw Util.unexpectedNull("styles",
            "styles", reader)
        5 -> artists = listOfArtistAdapter.fromJson(reader) ?: throw Util.unexpectedNull("artists",
            "artists", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The name and its value must both be consumed so that the reader lands on the next key;
          // for example, an extra "count": 3 pair is dropped without a trace.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Arguments are evaluated left to right, so an object missing both "moods" and "artists"
    // reports only moods.
    return FeedFmResponse(
        tracks = tracks ?: throw Util.missingProperty("tracks", "tracks", reader),
        popularTracks = popularTracks ?: throw Util.missingProperty("popularTracks",
            "popular_tracks", reader),
        moods = moods ?: throw Util.missingProperty("moods", "moods", reader),
        genres = genres ?: throw Util.missingProperty("genres", "genres", reader),
        styles = styles ?: throw Util.missingProperty("styles", "styles", reader),
        artists = artists ?: throw Util.missingProperty("artists", "artists", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: FeedFmResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // The keys go out in the same order and spelling as options, so the output can be fed straight
    // back into fromJson.
    writer.beginObject()
    writer.name("tracks")
    listOfFeedFmTrackAdapter.toJson(writer, value_.tracks)
    writer.name("popular_tracks")
    listOfStringAdapter.toJson(writer, value_.popularTracks)
    writer.name("moods")
    listOfCategoryAdapter.toJson(writer, value_.moods)
    writer.name("genres")
    listOfCategoryAdapter.toJson(writer, value_.genres)
    writer.name("styles")
    listOfCategoryAdapter.toJson(writer, value_.styles)
    writer.name("artists")
    listOfArtistAdapter.toJson(writer, value_.artists)
    writer.endObject()
  }
}
