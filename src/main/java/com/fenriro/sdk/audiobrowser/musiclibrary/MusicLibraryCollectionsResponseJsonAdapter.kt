/*
 * Reads and writes MusicLibraryCollectionsResponse as a JSON object with one collections field,
 * and hands the list to a Moshi adapter for playlist responses. Unknown fields are skipped when
 * reading, and a null or missing collections field raises an error.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class MusicLibraryCollectionsResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MusicLibraryCollectionsResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("collections")

  private val listOfMusicLibraryPlaylistResponseAdapter:
      JsonAdapter<List<MusicLibraryPlaylistResponse>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      MusicLibraryPlaylistResponse::class.java), emptySet(), "collections")

  /**
   * Capacity 53 is the exact built length: 21 characters of prefix, 31 of the class name and one
   * closing parenthesis.
   */
  override fun toString(): String = buildString(53) {
    append("GeneratedJsonAdapter(").append("MusicLibraryCollectionsResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): MusicLibraryCollectionsResponse? {
    var collections: List<MusicLibraryPlaylistResponse>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for collections and -1 for any other name.
      when (reader.selectName(options)) {
        0 -> collections =
            listOfMusicLibraryPlaylistResponseAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("collections", "collections", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        else -> {}
      }
    }
    reader.endObject()
    // A null collections value throws at once while reading, but an absent one fails only here,
    // after the object ends.
    return MusicLibraryCollectionsResponse(
        collections = collections ?: throw Util.missingProperty("collections", "collections",
        reader)
      )
  }

  override fun toJson(writer: JsonWriter, `value`: MusicLibraryCollectionsResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("collections")
    listOfMusicLibraryPlaylistResponseAdapter.toJson(writer, value.collections)
    writer.endObject()
  }
}
