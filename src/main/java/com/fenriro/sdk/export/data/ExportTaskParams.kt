package com.fenriro.sdk.export.data

import android.net.Uri
import android.util.Size
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect

/**
 * What the editor asks to export: the ranges, effects, music and video volume, at [exportSize].
 */
class ExportTaskParams(
    val effects: Effects,
    val videos: VideoRangeList,
    val music: List<MusicEffect>,
    val videoVolume: Float,
    val previewSize: Size,
    val previewAspectRatio: AspectRatio,
    val exportSize: VideoResolution.Exact,
    val releasePlayer: Boolean
) {
    /**
     * The cover chosen before the export; Uri.EMPTY when none.
     */
    var cover: Uri = Uri.EMPTY
        private set

    fun setCoverUri(coverUri: Uri) {
        cover = coverUri
    }
}
