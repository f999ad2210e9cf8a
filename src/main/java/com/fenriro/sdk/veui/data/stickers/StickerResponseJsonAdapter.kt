/*
 * Converts StickerResponse, which has a required data list of StickerGifDTO and an optional
 * pagination object. Each list element is read through Moshi's adapter for StickerGifDTO, so an
 * exception from any one element stops the reading of the whole response. Unknown top-level keys
 * are skipped.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class StickerResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StickerResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data", "pagination")

  /**
   * Builds the parameterized type List<StickerGifDTO>, so that Moshi returns a list adapter whose
   * elements use the StickerGifDTO adapter.
   */
  private val dataAdapter: JsonAdapter<List<StickerGifDTO>> = moshi.adapter(Types.newParameterizedType(List::class.java, StickerGifDTO::class.java), emptySet(),
      "data")

  private val paginationAdapter: JsonAdapter<StickerPaginationDTO?> =
      moshi.adapter(StickerPaginationDTO::class.java, emptySet(), "pagination")

  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("StickerResponse").append(')') }

  public override fun fromJson(reader: JsonReader): StickerResponse {
    var data_: List<StickerGifDTO>? = null
    var pagination: StickerPaginationDTO? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null data value throws, but an empty array is accepted and gives an empty list.
        0 -> data_ = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data",
            reader)
        // pagination takes null or an absent key without error and is left null.
        1 -> pagination = paginationAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The arguments are passed by position, so data must be the first constructor parameter and
    // pagination the second.
    return StickerResponse(
        data_ ?: throw Util.missingProperty("data_", "data", reader),
        pagination
    )
  }

  public override fun toJson(writer: JsonWriter, value_: StickerResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    dataAdapter.toJson(writer, value_.data)
    writer.name("pagination")
    paginationAdapter.toJson(writer, value_.pagination)
    writer.endObject()
  }
}
