/*
 * Loads images through Glide for the photo editor. A request manager bound to the fragment, view
 * or context given, checked in that order, serves every call. loadImage and loadThumbnail load a
 * Uri into an ImageView asynchronously and can show an error drawable; loadThumbnail also reports
 * the outcome through callbacks. getImageSizedBitmap instead blocks until the bitmap is decoded,
 * scales it to a maximum size and returns it in ARGB_8888.
 */
package com.fenriro.sdk.pe.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.ext.scaleToMaxSize
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

class PhotoEditorGlideImageLoader(
    context: Context? = null,
    view: View? = null,
    fragment: Fragment? = null
) {
    /**
     * Binding to a fragment, view or activity ties requests to that lifecycle; with all three
     * arguments null, context!! throws at construction.
     */
    private val glideRequestManager: RequestManager = when {
        fragment != null -> Glide.with(fragment)
        view != null -> Glide.with(view)
        else -> when (context) {
            is FragmentActivity -> Glide.with(context)
            is Activity -> Glide.with(context)
            else -> Glide.with(context!!)
        }
    }


    fun loadThumbnail(
        view: ImageView,
        uri: Uri,
        @DrawableRes errorPlaceholderRes: Int? = null,
        onResourceReady: (Drawable) -> Unit = { },
        onFailed: () -> Unit = {}
    ) {
        val options = RequestOptions().apply {
            errorPlaceholderRes?.let { error(it) }
        }
        glideRequestManager.load(uri).apply(options).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                onFailed()
                // Returning false lets Glide go on to show the error placeholder, so the callback
                // only observes the failure.
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                onResourceReady(resource)
                // Returning false lets Glide still set the drawable on the view after the callback
                // runs.
                return false
            }
        }).into(view)


    }

    fun loadImage(
        view: ImageView,
        uri: Uri,
        @DrawableRes errorPlaceholderRes: Int? = null
    ) {
        val options = RequestOptions().apply {
            errorPlaceholderRes?.let { error(it) }
        }
        glideRequestManager
            .load(uri)
            .apply(options)
            .into(view)

    }


    fun getImageSizedBitmap(uri: Uri, maxSize: Int, cornerRadius: Int = 0): Bitmap {
        val requestBuilder = glideRequestManager
            .asBitmap()

        if (cornerRadius > 0) {
            requestBuilder.transform(RoundedCorners(cornerRadius))
        }
        // get() waits on the calling thread, so Glide rejects this call on the main thread, and a
        // failed load surfaces as an exception here.
        val resultBitmap = requestBuilder
            .format(DecodeFormat.PREFER_ARGB_8888)
            .load(uri)
            .submit()
            .get()
            .scaleToMaxSize(maxSize)
        // PREFER_ARGB_8888 is only a preference, so another config is copied into an immutable
        // ARGB_8888 bitmap.
        return if (resultBitmap.config == Bitmap.Config.ARGB_8888) {
            resultBitmap
        } else {
            resultBitmap.copy(Bitmap.Config.ARGB_8888, false)
        }
    }
}
