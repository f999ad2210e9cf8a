/*
 * Converts a StickerGifDTO to and from a JSON object with the keys id, images and title. fromJson
 * reads the object's keys once, in any order, and matches each one to an index through the options
 * table. It hands the value to the shared String adapter or to the Images adapter, and it skips
 * unknown keys. All three fields are required and may not be null. toJson always writes the three
 * keys in one fixed order.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class StickerGifDTOJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StickerGifDTO>() {
  /**
   * The order of these names sets the indexes 0, 1 and 2 that selectName returns in fromJson, so a
   * change here must be matched in the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "images", "title")

  /**
   * This one String adapter reads and writes both id and title.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val imagesAdapter: JsonAdapter<StickerGifDTO.Images> =
      moshi.adapter(StickerGifDTO.Images::class.java, emptySet(), "images")

  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("StickerGifDTO").append(')') }

  public override fun fromJson(reader: JsonReader): StickerGifDTO {
    var id: String? = null
    var images: StickerGifDTO.Images? = null
    var title: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null throws here, while a key that is absent is only caught after the loop ends.
        0 -> id = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("id", "id", reader)
        1 -> images = imagesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("images",
            "images", reader)
        2 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If a key appears twice, the later value wins, because each branch overwrites its variable.
    return StickerGifDTO(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        images = images ?: throw Util.missingProperty("images", "images", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: StickerGifDTO?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Keys are written in this order no matter what order they had when read.
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("images")
    imagesAdapter.toJson(writer, value_.images)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.endObject()
  }
}
