package com.fenriro.sdk.veui.domain

import android.net.Uri
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import kotlin.math.roundToInt

/** Whether the volume sheet also shows the volume of the videos' additional sound. */
enum class AdvancedVolumeControlMode { SIMPLE, ADVANCED }

/**
 * Volumes for the volume sheet, in percent, with which of them can be changed.
 */
class AdvancedAudioVolumeParamsProvider(private val controlMode: () -> AdvancedVolumeControlMode) {

    fun containsAudio(videoRecords: List<VideoRecordRange>): Boolean = videoRecords.any { it.containsAudio }

    fun provideForVideo(
        videoRecords: List<VideoRecordRange>,
        playtimeVolume: Float,
        audioEffectsVolume: Float,
    ) = AdvancedAudioVolumeParams(
        originalVolume = (playtimeVolume * 100).roundToInt(),
        originalAvailable = containsAudio(videoRecords),
        additionalVolume = (audioEffectsVolume * 100).roundToInt(),
        additionalAvailable = controlMode() == AdvancedVolumeControlMode.ADVANCED &&
            videoRecords.any { it.additionalAudioSourceUri != Uri.EMPTY },
    )

    fun provideForAudio(track: EditorMusicEffect?) = AdvancedAudioVolumeParams(
        originalVolume = ((track?.volume ?: 1f) * 100).roundToInt(),
        originalAvailable = track != null,
        additionalVolume = 0,
        additionalAvailable = false,
    )
}
