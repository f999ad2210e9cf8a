/*
 * Serves the editor's image requests with Glide. Each request gets a RequestManager tied to the
 * fragment or context found in the Koin parameters, so Glide pauses or clears it with that
 * lifecycle. The shared options extension applies placeholders, shape and cache settings to image
 * and thumbnail requests. Loads into custom targets set the drawable themselves and then run the
 * caller's callback. getImageBitmap skips Glide and decodes synchronously on the calling thread.
 */
package com.fenriro.sdk.veui.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.fenriro.sdk.core.domain.ImageLoader
import java.io.IOException
import org.koin.core.parameter.ParametersHolder

/**
 * Loads images, thumbnails, stickers and GIFs into views with Glide, bound to the lifecycle of the
 * fragment or context handed in as model (the application context otherwise).
 */
class UniversalImageLoader(
    private val context: Context,
    private val model: ParametersHolder? = null,
) : ImageLoader {

    /**
     * Computed on every use: a Fragment in the parameters wins, then a Context there, then the
     * constructor's context.
     */
    private val glide: RequestManager
        get() = model?.getOrNull<Fragment>()?.let { Glide.with(it) }
            ?: Glide.with(model?.getOrNull<Context>() ?: context)

    /**
     * A null stream or an undecodable image both become an IOException.
     */
    override fun getImageBitmap(uri: Uri, skipCache: Boolean): Bitmap =
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            ?: throw IOException("Cannot decode image $uri")

    private fun <T> RequestBuilder<T>.options(
        placeholderRes: Int?, errorPlaceholderRes: Int?, isCircle: Boolean, cornerRadiusPx: Int, skipCache: Boolean,
    ): RequestBuilder<T> {
        var builder = this
        placeholderRes?.let { builder = builder.placeholder(it) }
        errorPlaceholderRes?.let { builder = builder.error(it) }
        // A circle crop takes precedence over rounded corners; a radius of 0 or less adds no
        // transform.
        if (isCircle) builder = builder.transform(CircleCrop())
        else if (cornerRadiusPx > 0) builder = builder.transform(RoundedCorners(cornerRadiusPx))
        // Turns off both the memory and disk caches, so the image is read again from its source.
        if (skipCache) builder = builder.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
        return builder
    }

    override fun loadImage(
        view: ImageView, uri: Uri, placeholderRes: Int?, errorPlaceholderRes: Int?, isCircle: Boolean,
        cornerRadiusPx: Int, skipCache: Boolean, timeoutMs: Int,
    ) {
        var builder = glide.load(uri).options(placeholderRes, errorPlaceholderRes, isCircle, cornerRadiusPx, skipCache)
        // The timeout is set only when positive; 0 keeps Glide's default.
        if (timeoutMs > 0) builder = builder.timeout(timeoutMs)
        builder.into(view)
    }

    /**
     * The same as loadImage, with no timeout.
     */
    override fun loadFileImage(
        view: ImageView, uri: Uri, placeholderRes: Int?, errorPlaceholderRes: Int?, isCircle: Boolean,
        cornerRadiusPx: Int, skipCache: Boolean,
    ) = loadImage(view, uri, placeholderRes, errorPlaceholderRes, isCircle, cornerRadiusPx, skipCache, 0)

    override fun loadSticker(view: ImageView, uri: Uri, isHiRes: Boolean, width: Int, height: Int) {
        // Always requested as a GIF decoded at width x height.
        glide.asGif().load(uri).override(width, height).into(view)
    }

    override fun loadGif(view: ImageView, uri: Uri, onResourceReady: (Drawable) -> Unit) {
        // A CustomTarget made without a size loads at the image's original size.
        glide.load(uri).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                view.setImageDrawable(resource)
                onResourceReady(resource)
            }

            // Setting the placeholder, possibly null, stops the view from holding the drawable
            // Glide is freeing.
            override fun onLoadCleared(placeholder: Drawable?) = view.setImageDrawable(placeholder)
        })
    }

    override fun loadThumbnail(
        view: ImageView, uri: Uri, placeholderRes: Int?, errorPlaceholderRes: Int?, isCircle: Boolean,
        cornerRadiusPx: Int, allowSizeMultiplier: Boolean, onResourceReady: (Drawable) -> Unit, onFailed: () -> Unit,
    ) {
        var builder = glide.load(uri).options(placeholderRes, errorPlaceholderRes, isCircle, cornerRadiusPx, false)
        // Loads at half the target size; with the original-size target here that is half the
        // original.
        if (allowSizeMultiplier) builder = builder.sizeMultiplier(THUMBNAIL_SIZE_MULTIPLIER)
        builder.into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                view.setImageDrawable(resource)
                onResourceReady(resource)
            }

            // Shows the error drawable, which is null when none was set, and then tells the
            // caller.
            override fun onLoadFailed(errorDrawable: Drawable?) {
                view.setImageDrawable(errorDrawable)
                onFailed()
            }

            override fun onLoadCleared(placeholder: Drawable?) = view.setImageDrawable(placeholder)
        })
    }

    private companion object {
        const val THUMBNAIL_SIZE_MULTIPLIER = 0.5f
    }
}
