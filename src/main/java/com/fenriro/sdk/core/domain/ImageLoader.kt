/*
 * Lists the image-loading operations a caller can run against an ImageView: a direct Bitmap fetch,
 * general loading, file, sticker, GIF and thumbnail loading. Optional arguments default to no
 * placeholders, no circle crop, zero corner radius, cache use and zero timeout, so callers pass
 * only what differs.
 */
package com.fenriro.sdk.core.domain

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import androidx.annotation.DrawableRes

interface ImageLoader {
    /**
     * Returns the Bitmap directly rather than through a callback.
     */
    fun getImageBitmap(uri: Uri, skipCache: Boolean = false): Bitmap
    fun loadImage(
        view: ImageView,
        uri: Uri,
        @DrawableRes placeholderRes: Int? = null,
        @DrawableRes errorPlaceholderRes: Int? = null,
        isCircle: Boolean = false,
        cornerRadiusPx: Int = 0,
        skipCache: Boolean = false,
        timeoutMs: Int = 0
    )

    fun loadFileImage(
        view: ImageView,
        uri: Uri,
        @DrawableRes placeholderRes: Int? = null,
        @DrawableRes errorPlaceholderRes: Int? = null,
        isCircle: Boolean = false,
        cornerRadiusPx: Int = 0,
        skipCache: Boolean = false,
    )

    /**
     * Sticker loading has no defaults: the caller must always give the resolution flag and target
     * width and height.
     */
    fun loadSticker(
        view: ImageView,
        uri: Uri,
        isHiRes: Boolean,
        width: Int,
        height: Int
    )

    fun loadGif(view: ImageView, uri: Uri, onResourceReady: (Drawable) -> Unit)
    /**
     * Only thumbnails and GIFs report completion; thumbnails also report failure, and both
     * callbacks default to no-ops.
     */
    fun loadThumbnail(
        view: ImageView,
        uri: Uri,
        @DrawableRes placeholderRes: Int? = null,
        @DrawableRes errorPlaceholderRes: Int? = null,
        isCircle: Boolean = false,
        cornerRadiusPx: Int = 0,
        allowSizeMultiplier: Boolean = true,
        onResourceReady: (Drawable) -> Unit = { _ -> },
        onFailed: () -> Unit = {}
    )
}
