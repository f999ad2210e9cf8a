package com.fenriro.sdk.core.data

import android.net.Uri
import com.fenriro.sdk.core.domain.OpenGalleryMode

/**
 * Implemented by the screen that receives the media picked in the gallery.
 */
interface OnGalleryResultHandler {
    fun handleGalleryResult(mode: OpenGalleryMode, uris: List<Uri>)
}
