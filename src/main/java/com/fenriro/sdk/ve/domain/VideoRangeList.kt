package com.fenriro.sdk.ve.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The videos of a timeline, passed between screens in bundles.
 */
@Parcelize
data class VideoRangeList(
    val data: List<VideoRecordRange>
) : Parcelable

fun VideoRangeList.containsPipVideo(): Boolean = data.any { it.pipApplied }
