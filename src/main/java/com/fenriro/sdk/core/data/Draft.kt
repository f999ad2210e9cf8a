package com.fenriro.sdk.core.data

import android.net.Uri
import android.os.Parcelable
import com.fenriro.sdk.core.Rotation
import kotlinx.parcelize.Parcelize
import java.io.File

/**
 * A saved editing session kept in its own directory [dir].
 *
 * @param sameDayIndex number of the draft among the drafts created on the same day
 * @param parent the copy of this draft saved for export, if any
 */
@Parcelize
data class Draft(
    val dir: File,
    val creationTimestampMs: Long,
    val sameDayIndex: Int = 0,
    val durationMs: Long = 0L,
    val preview: DraftPreview = DraftPreview(),
    val parent: Draft? = null
) : Parcelable {

    /**
     * True when [other] is stored in the same directory.
     */
    fun sameAs(other: Draft?): Boolean = other != null && other.dir == dir
}

/**
 * Thumbnail of a draft and the rotation to show it with.
 */
@Parcelize
data class DraftPreview(
    val uri: Uri = Uri.EMPTY,
    val rotation: Rotation = Rotation.ROTATION_0
) : Parcelable
