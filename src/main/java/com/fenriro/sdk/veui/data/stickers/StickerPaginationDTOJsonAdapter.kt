/*
 * Converts StickerPaginationDTO to and from JSON. total_count maps to totalCount and count maps to
 * returnedCount. All three ints are required and may not be null. Error helpers get the property
 * name first and the JSON name second, so a failure names both.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class StickerPaginationDTOJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StickerPaginationDTO>() {
  private val options: JsonReader.Options = JsonReader.Options.of("offset", "total_count", "count")

  /**
   * One Int adapter reads and writes all three fields.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "offset")

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("StickerPaginationDTO").append(')') }

  public override fun fromJson(reader: JsonReader): StickerPaginationDTO {
    var offset: Int? = null
    var totalCount: Int? = null
    var returnedCount: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // {"offset":null} throws here, with an error that names offset.
        0 -> offset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("offset", "offset",
            reader)
        1 -> totalCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalCount",
            "total_count", reader)
        // For {"count":null}, the error names both the property returnedCount and the JSON key
        // count.
        2 -> returnedCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("returnedCount", "count", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"offset":0,"total_count":50}, the loop sets offset to 0 and totalCount to 50, and then
    // returnedCount is still null, so missingProperty throws for returnedCount/count.
    return StickerPaginationDTO(
        offset = offset ?: throw Util.missingProperty("offset", "offset", reader),
        totalCount = totalCount ?: throw Util.missingProperty("totalCount", "total_count",
            reader),
        returnedCount = returnedCount ?: throw Util.missingProperty("returnedCount", "count", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: StickerPaginationDTO?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("offset")
    intAdapter.toJson(writer, value_.offset)
    writer.name("total_count")
    intAdapter.toJson(writer, value_.totalCount)
    writer.name("count")
    intAdapter.toJson(writer, value_.returnedCount)
    writer.endObject()
  }
}
