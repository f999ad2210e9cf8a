/*
 * Parcelable settings for the gallery pager: which media tabs to offer, the allowed selection
 * count range, the open mode and an editor flag. By default it offers video and image tabs and
 * needs at least one item, with Int.MAX_VALUE as the maximum.
 */
package com.fenriro.sdk.gallery.ui

import android.os.Parcelable
import androidx.annotation.Keep
import com.fenriro.sdk.core.domain.OpenGalleryMode
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class GalleryPagerArgs(
    val supportsVideo: Boolean = true,
    val supportsImage: Boolean = true,
    val supportsAllMedia: Boolean = false,
    val maxItems: Int = Int.MAX_VALUE,
    val minItems: Int = 1,
    val mode: OpenGalleryMode = OpenGalleryMode.NORMAL,
    val supportsEditorV2: Boolean = false,
) : Parcelable
