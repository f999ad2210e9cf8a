package com.fenriro.sdk.gallery.ui.preview

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Data that we need to return after close preview screen.
 */
@Parcelize
data class PreviewResult(
    // True if we changed selection on preview screen.
    val selectionChanged: Boolean,
    // Uri of selected media on preview screen.
    val uri: Uri
) : Parcelable
