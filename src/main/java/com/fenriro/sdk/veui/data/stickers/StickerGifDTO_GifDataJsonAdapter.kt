/*
 * Reads and writes StickerGifDTO.GifData, whose only field is url, and which is the one type here
 * with no required fields. No null check is made, so a url that is absent or JSON null both give
 * GifData(url = null), and unknown keys are skipped.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class StickerGifDTO_GifDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StickerGifDTO.GifData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("url")

  /**
   * The adapter's type is a nullable String, so null passes through in both directions without
   * throwing.
   */
  private val urlAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "url")

  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("StickerGifDTO.GifData").append(')') }

  public override fun fromJson(reader: JsonReader): StickerGifDTO.GifData {
    var url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If url appears more than once, the last value read is kept.
        0 -> url = urlAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return StickerGifDTO.GifData(
        url = url
    )
  }

  public override fun toJson(writer: JsonWriter, value_: StickerGifDTO.GifData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    urlAdapter.toJson(writer, value_.url)
    writer.endObject()
  }
}
