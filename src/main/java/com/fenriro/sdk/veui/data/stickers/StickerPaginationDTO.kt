/*
 * Holds the paging numbers of a sticker response as three required ints.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class StickerPaginationDTO(
  @Json(name = "offset")
  public val offset: Int,
  @Json(name = "total_count")
  public val totalCount: Int,
  @Json(name = "count")
  public val returnedCount: Int
)
