package com.fenriro.sdk.gallery.ui.preview

import android.graphics.Rect
import android.net.Uri
import android.os.Parcelable
import android.util.Size
import kotlinx.parcelize.Parcelize

/**
 * What the preview shows, and the place of the tapped item that it grows from.
 */
@Parcelize
data class PreviewArgs(
    val requestKey: String,
    val isResourceSelected: Boolean,
    val resourceUri: Uri,
    val mediaSize: Size,
    val isVideo: Boolean,
    val resourcePosition: Rect
) : Parcelable
