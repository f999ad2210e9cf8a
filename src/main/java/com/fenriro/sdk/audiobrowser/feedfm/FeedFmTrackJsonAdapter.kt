/*
 * Converts a JSON track object with ten keys to a FeedFmTrack and back with Moshi. One string
 * adapter covers the five text fields, and one int-list adapter covers genre, moods and styles.
 * duration uses a long adapter. artistId is the only optional field: it may be absent or null and
 * then stays null. Every other key must be present and non-null. Reading matches keys by their
 * position in options and skips unknown keys, while writing emits all ten keys in a fixed order.
 */
package com.fenriro.sdk.audiobrowser.feedfm

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FeedFmTrackJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FeedFmTrack>() {
  /**
   * Indices 0 to 9 follow this order, and the when branches in fromJson depend on it. These names
   * are camelCase as they appear in the JSON.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "subtitle",
      "artistId", "downloadUrl", "imageUrl", "duration", "genre", "moods", "styles")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "id")

  /**
   * The boxed Integer type lets this adapter return null, and fromJson stores its result without a
   * null check.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "artistId")

  private val longAdapter: JsonAdapter<Long> =
      moshi.adapter(Long::class.java, emptySet(), "duration")

  /**
   * The element type is boxed because generic lists cannot hold primitive ints.
   */
  private val listOfIntAdapter: JsonAdapter<List<Int>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      Int::class.javaObjectType), emptySet(), "genre")

  override fun toString(): String = "GeneratedJsonAdapter(FeedFmTrack)"

  override fun fromJson(reader: JsonReader): FeedFmTrack {
    var id: String? = null
    var title: String? = null
    var subtitle: String? = null
    // artistId has no missing-property check at construction, so an absent key and an explicit
    // null both give a track whose artistId is null.
    var artistId: Int? = null
    var downloadUrl: String? = null
    var imageUrl: String? = null
    var duration: Long? = null
    var genre: List<Int>? = null
    var moods: List<Int>? = null
    var styles: List<Int>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A present required key holding null throws at once and names both the Kotlin property
        // and the JSON key.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        2 -> subtitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subtitle",
            "subtitle", reader)
        // Unlike its neighbours there is no elvis throw here, so a null artistId is accepted.
        3 -> artistId = nullableIntAdapter.fromJson(reader)
        4 -> downloadUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "downloadUrl", "downloadUrl", reader)
        5 -> imageUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imageUrl",
            "imageUrl", reader)
        // The local is Long? so that an absent duration can be detected, even though the
        // constructor receives a non-null value.
        6 -> duration = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration",
            "duration", reader)
        7 -> genre = listOfIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("genre", "genre",
            reader)
        8 -> moods = listOfIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("moods", "moods",
            reader)
        9 -> styles = listOfIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("styles",
            "styles", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The required fields are checked left to right, and the first absent one throws; for example,
    // an object lacking both "title" and "styles" reports only title.
    return FeedFmTrack(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        subtitle = subtitle ?: throw Util.missingProperty("subtitle", "subtitle", reader),
        artistId = artistId,
        downloadUrl = downloadUrl ?: throw Util.missingProperty("downloadUrl", "downloadUrl",
            reader),
        imageUrl = imageUrl ?: throw Util.missingProperty("imageUrl", "imageUrl", reader),
        duration = duration ?: throw Util.missingProperty("duration", "duration", reader),
        genre = genre ?: throw Util.missingProperty("genre", "genre", reader),
        moods = moods ?: throw Util.missingProperty("moods", "moods", reader),
        styles = styles ?: throw Util.missingProperty("styles", "styles", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: FeedFmTrack?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // The fields are written in the order of options, so the output round-trips through fromJson.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("subtitle")
    stringAdapter.toJson(writer, value_.subtitle)
    writer.name("artistId")
    // A null artistId is passed to the adapter instead of being skipped, so the "artistId" name is
    // always written before its value.
    nullableIntAdapter.toJson(writer, value_.artistId)
    writer.name("downloadUrl")
    stringAdapter.toJson(writer, value_.downloadUrl)
    writer.name("imageUrl")
    stringAdapter.toJson(writer, value_.imageUrl)
    writer.name("duration")
    longAdapter.toJson(writer, value_.duration)
    writer.name("genre")
    listOfIntAdapter.toJson(writer, value_.genre)
    writer.name("moods")
    listOfIntAdapter.toJson(writer, value_.moods)
    writer.name("styles")
    listOfIntAdapter.toJson(writer, value_.styles)
    writer.endObject()
  }
}
