/*
 * Parcelable arguments for one gallery page: its open mode, whether multi-choice is allowed, and
 * its media type, which defaults to EMPTY.
 */
package com.fenriro.sdk.gallery.ui

import android.os.Parcelable
import androidx.annotation.Keep
import com.fenriro.sdk.core.domain.OpenGalleryMode
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class GalleryArgs(
    val mode: OpenGalleryMode,
    val supportsMultiChoice: Boolean = true,
    val galleryMediaType: GalleryMediaType = GalleryMediaType.EMPTY,
) : Parcelable
