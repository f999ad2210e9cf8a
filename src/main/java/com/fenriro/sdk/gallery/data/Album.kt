/*
 * Holds one album's source URI, title, item count, parent flag and optional validation result.
 */
package com.fenriro.sdk.gallery.data

import android.net.Uri
import com.fenriro.sdk.core.data.MediaValidationResultType

data class Album(
    val sourceUri: Uri,
    val title: String,
    val itemsCount: Int,
    val isParent: Boolean,
    val validationResult: MediaValidationResultType?,
)
