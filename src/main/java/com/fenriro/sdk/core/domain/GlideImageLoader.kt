package com.fenriro.sdk.core.domain

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Loads pictures, thumbnails, stickers and GIFs with Glide.
 */
class GlideImageLoader(private val context: Context) : ImageLoader {

    override fun getImageBitmap(uri: Uri, skipCache: Boolean): Bitmap =
        Glide.with(context).asBitmap().load(uri).skipMemoryCache(skipCache).submit().get()

    override fun loadImage(
        view: ImageView,
        uri: Uri,
        placeholderRes: Int?,
        errorPlaceholderRes: Int?,
        isCircle: Boolean,
        cornerRadiusPx: Int,
        skipCache: Boolean,
        timeoutMs: Int
    ) {
        Glide.with(view).load(uri).styled(placeholderRes, errorPlaceholderRes, isCircle, cornerRadiusPx, skipCache)
            .apply { if (timeoutMs > 0) timeout(timeoutMs) }
            .into(view)
    }

    override fun loadFileImage(
        view: ImageView,
        uri: Uri,
        placeholderRes: Int?,
        errorPlaceholderRes: Int?,
        isCircle: Boolean,
        cornerRadiusPx: Int,
        skipCache: Boolean
    ) = loadImage(view, uri, placeholderRes, errorPlaceholderRes, isCircle, cornerRadiusPx, skipCache, 0)

    override fun loadSticker(view: ImageView, uri: Uri, isHiRes: Boolean, width: Int, height: Int) {
        Glide.with(view).load(uri).override(width, height).into(view)
    }

    override fun loadGif(view: ImageView, uri: Uri, onResourceReady: (Drawable) -> Unit) {
        Glide.with(view).asGif().load(uri).listener(listener({ onResourceReady(it) }, {})).into(view)
    }

    override fun loadThumbnail(
        view: ImageView,
        uri: Uri,
        placeholderRes: Int?,
        errorPlaceholderRes: Int?,
        isCircle: Boolean,
        cornerRadiusPx: Int,
        allowSizeMultiplier: Boolean,
        onResourceReady: (Drawable) -> Unit,
        onFailed: () -> Unit
    ) {
        Glide.with(view).load(uri).styled(placeholderRes, errorPlaceholderRes, isCircle, cornerRadiusPx, false)
            .apply { if (allowSizeMultiplier) sizeMultiplier(THUMBNAIL_SIZE_MULTIPLIER) }
            .listener(listener(onResourceReady, onFailed))
            .into(view)
    }

    private fun <T> RequestBuilder<T>.styled(
        placeholderRes: Int?,
        errorPlaceholderRes: Int?,
        isCircle: Boolean,
        cornerRadiusPx: Int,
        skipCache: Boolean
    ): RequestBuilder<T> {
        var builder = this
        placeholderRes?.let { builder = builder.placeholder(it) }
        errorPlaceholderRes?.let { builder = builder.error(it) }
        if (isCircle) builder = builder.transform(CircleCrop())
        else if (cornerRadiusPx > 0) builder = builder.transform(RoundedCorners(cornerRadiusPx))
        if (skipCache) builder = builder.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
        return builder
    }

    private fun <T : Drawable> listener(onReady: (Drawable) -> Unit, onFailed: () -> Unit) = object : RequestListener<T> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>?, isFirstResource: Boolean): Boolean {
            onFailed()
            return false
        }

        override fun onResourceReady(resource: T, model: Any?, target: Target<T>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            onReady(resource)
            return false
        }
    }

    private companion object {
        const val THUMBNAIL_SIZE_MULTIPLIER = 0.5f
    }
}
