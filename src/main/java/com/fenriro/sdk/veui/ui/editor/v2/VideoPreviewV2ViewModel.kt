package com.fenriro.sdk.veui.ui.editor.v2

import android.os.ParcelUuid
import android.util.Size
import android.view.SurfaceHolder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.Transformations
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.domain.calculateDurationBeforeRange
import com.fenriro.sdk.veui.domain.EditorV2EffectsContent
import com.fenriro.sdk.veui.domain.EffectsManager
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.ui.editing.ExportHelper
import com.fenriro.sdk.veui.ui.editing.TimelineManager
import com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper
import java.util.concurrent.TimeUnit

/**
 * The V2 editor's full-screen player: the preview of the whole session, the crop of one video
 * (the session's aspect) and the adjustment of where a music track starts. All three play the
 * editor's session through the editor's player.
 */
internal class VideoPreviewV2ViewModel(
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val mediaSizeResolver: MediaSizeResolver,
    private val videoPlayerStateHelper: VideoPlayerStateHelper,
    private val effectsManager: EffectsManager,
    private val timelineManager: TimelineManager,
    private val aspectRatioProvider: AspectRatioProvider,
    private val exportHelper: ExportHelper,
) : ViewModel() {

    /** The playback line: the position and the total as text, and the position in percent. */
    data class UiState(val playbackProgressText: String, val playbackProgress: Int)

    /** The track being adjusted and how long the videos play. */
    data class AdjustedAudio(val effect: EditorMusicEffect, val totalVideoDuration: Long)

    val preferredVideoSize: Size by lazy(LazyThreadSafetyMode.NONE) {
        mediaSizeResolver.resolveSize(mediaResolutionProvider.provideOptimalEditorVideoSize(), aspectRatioProvider.provide())
    }

    val playingData: LiveData<Boolean> = videoPlayerStateHelper.playingData
    val playerPositionData: LiveData<Long> = videoPlayerStateHelper.positionFlow.asLiveData()
    val screenViewportData: LiveData<VideoPlayerStateHelper.PlayerViewPortParams> = videoPlayerStateHelper.screenViewportData
    val effectsData: LiveData<EditorV2EffectsContent> = effectsManager.contentData
    val uiStateData: LiveData<UiState> = Transformations.map(playerPositionData) { position ->
        val total = timelineManager.calculateTotalDuration()
        UiState(
            "${formatDuration(position)} / ${formatDuration(total)}",
            if (total > 0) (position * MAX_PROGRESS / total).toInt().coerceIn(0, MAX_PROGRESS) else 0
        )
    }
    val nextActionErrors: LiveData<Event<String>> = exportHelper.errorMessage
    val cropSettingsData: LiveData<List<CheckableData<AspectSettings>>> = effectsManager.aspectSettingsData

    private val _adjustedAudioData = MutableLiveData<AdjustedAudio>()
    val adjustedAudioData: LiveData<AdjustedAudio> = _adjustedAudioData

    private val _waveBlocks = MutableLiveData<List<Float>>()
    val waveBlocks: LiveData<List<Float>> = _waveBlocks

    /** Where on its source the adjusted track started when the screen opened. */
    var startedAdjustTrackPosition = 0L
        private set

    private var originalAudio: EditorMusicEffect? = null
    private var aspectSaved = false

    /** Plays the whole session from its start. */
    fun prepareForPreview(surfaceHolder: SurfaceHolder) {
        SdkLogger.debug(TAG, "prepareForPreview")
        preparePlayer(surfaceHolder, effectsManager.aspectSettings)
        videoPlayerStateHelper.resetRange()
        videoPlayerStateHelper.seekToPosition(0)
        videoPlayerStateHelper.play(true)
    }

    /**
     * Plays the video with this id over and over and offers the aspects with the given one
     * checked. False when there is no such video.
     */
    fun prepareForCrop(surfaceHolder: SurfaceHolder, mediaUuid: ParcelUuid?, aspectSettings: AspectSettings?): Boolean {
        val videos = timelineManager.videoRecords
        val video = videos.find { it.mediaId == mediaUuid } ?: return false
        aspectSaved = false
        preparePlayer(surfaceHolder, aspectSettings ?: effectsManager.aspectSettings)
        effectsManager.loadAspectSettings(aspectSettings ?: effectsManager.aspectSettings)
        val startMs = videos.calculateDurationBeforeRange(video.mediaId)
        videoPlayerStateHelper.playRange(startMs, startMs + video.providePlaybackDurationMs(), repeat = true)
        return true
    }

    /** Shows the video in this aspect; the session keeps its own until it is saved. */
    fun applyAspectSetting(aspectSettings: AspectSettings) {
        videoPlayerStateHelper.applyAspectSettings(aspectSettings)
        effectsManager.loadAspectSettings(aspectSettings)
        videoPlayerStateHelper.play(true, repeat = true)
    }

    /** The session takes this aspect; null keeps it as it is. */
    fun saveAspectSetting(aspectSettings: AspectSettings?) {
        SdkLogger.debug(TAG, "saveAspectSetting = $aspectSettings")
        if (aspectSettings != null) {
            effectsManager.aspectSettings = aspectSettings
            aspectSaved = true
        }
    }

    /**
     * Plays the music track with this id from its start on the timeline, over and over. False when
     * the session has no such track.
     */
    fun prepareForAdjustTrack(surfaceHolder: SurfaceHolder, edit: Boolean, audioUuid: ParcelUuid?): Boolean {
        val effect = effectsManager.getEffects().filterIsInstance<EditorMusicEffect>().find { it.uuid == audioUuid }
            ?: return false
        SdkLogger.debug(TAG, "prepareForAdjustTrack edit = $edit, effect = ${effect.uuid}")
        if (originalAudio?.uuid != effect.uuid) {
            originalAudio = effect
            startedAdjustTrackPosition = effect.startOnSourceMs
        }
        preparePlayer(surfaceHolder, effectsManager.aspectSettings)
        _adjustedAudioData.value = AdjustedAudio(effect, timelineManager.calculateTotalDuration())
        playAdjustedTrack(effect)
        return true
    }

    /** The track's sound wave in this many blocks over its whole source, each the block's loudest. */
    fun requestSoundWave(blocksNumber: Int) {
        val amplitudes = adjustedAudioData.value?.effect?.waveData?.amplitudes.orEmpty()
        _waveBlocks.value = if (blocksNumber <= 0 || amplitudes.isEmpty()) {
            List(blocksNumber.coerceAtLeast(0)) { 0f }
        } else {
            List(blocksNumber) { block ->
                val from = block * amplitudes.size / blocksNumber
                val to = ((block + 1) * amplitudes.size / blocksNumber).coerceAtLeast(from + 1).coerceAtMost(amplitudes.size)
                amplitudes.subList(from.coerceAtMost(amplitudes.size - 1), to).maxOrNull() ?: 0f
            }
        }
    }

    /** The track now starts at this point of its source, and plays from its start on the timeline. */
    fun adjustAudioTrack(positionMs: Long, fromUser: Boolean) {
        val adjusted = adjustedAudioData.value ?: return
        val effect = adjusted.effect
        val maxStart = (effect.sourceDurationMs - effect.effectDurationMs).coerceAtLeast(0)
        val changed = effect.copy(startOnSourceMs = positionMs.coerceIn(0, maxStart))
        SdkLogger.debug(TAG, "adjustAudioTrack start = ${changed.startOnSourceMs}, fromUser = $fromUser")
        if (changed != effect) {
            effectsManager.updateEffect(changed, immediately = true)
            videoPlayerStateHelper.updateMusicEffect(changed)
            _adjustedAudioData.value = adjusted.copy(effect = changed)
        }
        playAdjustedTrack(changed)
    }

    /** The track's part that plays, as its start and end on the source. */
    fun getAdjustTrackDuration(): String {
        val effect = adjustedAudioData.value?.effect ?: return ""
        return "${formatDuration(effect.startOnSourceMs)} - ${formatDuration(effect.startOnSourceMs + effect.effectDurationMs)}"
    }

    /** Puts the track back as it was when the screen opened. */
    fun discardAdjustedAudioChanges() {
        val original = originalAudio ?: return
        if (adjustedAudioData.value?.effect != original) {
            effectsManager.updateEffect(original, immediately = true)
            videoPlayerStateHelper.updateMusicEffect(original)
            _adjustedAudioData.value = adjustedAudioData.value?.copy(effect = original)
        }
    }

    fun stopAdjustPlayback() {
        videoPlayerStateHelper.play(false)
    }

    /** Stops playing; an aspect tried and not saved gives way to the session's. */
    fun release() {
        videoPlayerStateHelper.play(false)
        videoPlayerStateHelper.resetRange()
        if (!aspectSaved && cropSettingsData.value != null) {
            videoPlayerStateHelper.applyAspectSettings(effectsManager.aspectSettings)
        }
        originalAudio = null
    }

    fun play(shouldPlay: Boolean) {
        videoPlayerStateHelper.play(shouldPlay)
    }

    fun togglePlay() {
        videoPlayerStateHelper.togglePlay()
    }

    /** Seeks to this percentage of the session. */
    fun setVideoProgress(progress: Int) {
        val positionMs = timelineManager.calculateTotalDuration() * progress / MAX_PROGRESS
        videoPlayerStateHelper.seekToPosition(positionMs.toInt())
    }

    /** Whether the session may be exported; else the reason comes through nextActionErrors. */
    fun checkExportDurationLimitations(): Boolean =
        exportHelper.checkExportDurationLimitations(timelineManager.videoRecords, preview = false)

    /** Minutes and seconds, as 1:05. */
    fun formatDuration(timeMs: Long): String {
        val seconds = TimeUnit.MILLISECONDS.toSeconds(timeMs.coerceAtLeast(0))
        return "%d:%02d".format(seconds / 60, seconds % 60)
    }

    private fun preparePlayer(surfaceHolder: SurfaceHolder, aspectSettings: AspectSettings) {
        videoPlayerStateHelper.prepare(surfaceHolder, aspectSettings)
        val content = effectsManager.contentData.value
        videoPlayerStateHelper.setVideoRanges(timelineManager.videoRecords, 0)
        content?.let { videoPlayerStateHelper.setEffects(it.playbackEffects) }
        videoPlayerStateHelper.setMusicEffects(effectsManager.getEffects().filterIsInstance<EditorMusicEffect>())
    }

    private fun playAdjustedTrack(effect: EditorMusicEffect) {
        val end = (effect.startOnTimelineMs + effect.effectDurationMs).coerceAtMost(timelineManager.calculateTotalDuration())
        if (end - effect.startOnTimelineMs > MIN_PLAY_RANGE_MS) {
            videoPlayerStateHelper.playRange(effect.startOnTimelineMs, end, repeat = true)
        }
    }

    private companion object {
        const val TAG = "VEV2PreviewViewModel"
        const val MAX_PROGRESS = 100
        const val MIN_PLAY_RANGE_MS = 200
    }
}
