package com.fenriro.sdk.export.data

import android.net.Uri
import android.util.Size
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect
import java.io.File

/**
 * What one exported file is made of and how it is encoded: the ranges with their effects and
 * music, the resolution and frame [size], and the file [fileName] (without extension) in
 * [exportDir]. With an [extraAudioFile] the mixed sound is written there on its own too.
 */
data class ExportParams(
    val videoRangeList: VideoRangeList,
    val effects: Effects,
    val musicEffects: List<MusicEffect>,
    val volumeVideo: Float,
    val resolution: VideoResolution,
    val size: Size,
    val exportDir: File,
    val fileName: String,
    val extraAudioFile: Uri,
    val useHevcIfPossible: Boolean
) {
    val resultFile: File get() = File(exportDir, "$fileName.mp4")
}

/**
 * Told how far an export is, in percent, and when the extra audio file is written.
 */
interface ExportProgressListener {
    fun onProgressChanged(progress: Int)
    fun onAudioEncoded(file: File)
}
