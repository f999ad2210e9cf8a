/*
 * Reads and writes StickerGifDTO.Images. It maps the JSON key fixed_height_small to the preview
 * property and the key original to the original property. Both values are optional GifData objects
 * handled by one shared adapter. A key that is missing or null leaves its property null.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class StickerGifDTO_ImagesJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StickerGifDTO.Images>() {
  /**
   * Index 0, fixed_height_small, fills preview. Index 1, original, fills original. The JSON name
   * and the property name differ only for the first.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("fixed_height_small", "original")

  /**
   * One adapter serves both fields, because both hold GifData.
   */
  private val gifDataAdapter: JsonAdapter<StickerGifDTO.GifData?> =
      moshi.adapter(StickerGifDTO.GifData::class.java, emptySet(), "preview")

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("StickerGifDTO.Images").append(')') }

  public override fun fromJson(reader: JsonReader): StickerGifDTO.Images {
    var preview: StickerGifDTO.GifData? = null
    var original: StickerGifDTO.GifData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> preview = gifDataAdapter.fromJson(reader)
        1 -> original = gifDataAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return StickerGifDTO.Images(
        preview = preview,
        original = original
    )
  }

  public override fun toJson(writer: JsonWriter, value_: StickerGifDTO.Images?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // preview is written back under fixed_height_small, so the output reads back the same way
    // through fromJson.
    writer.name("fixed_height_small")
    gifDataAdapter.toJson(writer, value_.preview)
    writer.name("original")
    gifDataAdapter.toJson(writer, value_.original)
    writer.endObject()
  }
}
