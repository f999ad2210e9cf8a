/*
 * Runs a voice-over recording session on the editor timeline. startRecording adds a placeholder
 * VOICE effect, mutes video and music, starts the recorder and playback, and stretches the
 * placeholder as the player position moves. stopRecording claims the active request once, stops
 * playback, and on an IO coroutine writes the captured bytes as a WAV file and builds the final
 * effect for onComplete. Recordings shorter than the minimum are dropped through resetRecording,
 * which removes the placeholder and releases the recorder. recordingRequest is the state these
 * calls share, and stoppedRequest keeps one request from being stopped twice.
 */
package com.fenriro.sdk.veui.ui.editing

import android.content.Context
import android.net.Uri
import android.os.ParcelUuid
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.ve.ext.getSpeedPosition
import com.fenriro.sdk.ve.media.WavWriter
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.VoiceRecorder
import com.fenriro.sdk.veui.data.VoiceRecorderErrorListener
import com.fenriro.sdk.veui.domain.EffectsManager
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID

internal class VoiceRecorderHelper(
    private val context: Context,
    private val recorder: VoiceRecorder,
    private val videoPlayerHelper: VideoPlayerStateHelper,
    private val effectsManager: EffectsManager
) {

    companion object {
        private const val TAG = "VoiceRecorderHelper"

        /**
         * Recordings shorter than this are discarded
         */
        private const val MIN_VOICE_RECORDING_DURATION_MS = 300L
    }

    /**
     * One recording session; the placeholder and final effect share its uuid, so updateEffect and
     * removal reach the same timeline entry, and file is set only once the WAV has been written.
     */
    data class Request(
        val timelineIndex: Int,
        val uuid: ParcelUuid,
        val startPositionMs: Long,
        var file: File? = null
    )

    /**
     * Active session; null before the first start and after resetRequestState.
     */
    private var recordingRequest: Request? = null
    private var recordingJob: Job? = null
    /**
     * Last request claimed by stopRecording, compared by identity, so each new Request from
     * startRecording can still be stopped.
     */
    private var stoppedRequest: Request? = null
    private val voiceRecordingErrorListener = object : VoiceRecorderErrorListener {
        override fun onError(throwable: Throwable) {
            SdkLogger.debug(TAG, "Voice recording error: $throwable")
        }
    }

    /**
     * postValue is used because stopRecording can run on the recorder's IO coroutine.
     */
    private val _recordingData = MutableLiveData(false)
    val recordingStatusData: LiveData<Boolean>
        get() = _recordingData

    fun startRecording(
        scope: CoroutineScope,
        timelineIndex: Int,
        playerPositionData: LiveData<Long>,
        totalVideoDurationMs: Long,
        onComplete: (effect: EditorMusicEffect) -> Unit
    ) {
        _recordingData.postValue(true)

        val sessionId = UUID.randomUUID()
        // The start position falls back to 0 when the player has not reported a position yet.
        val newRecordingRequest = Request(timelineIndex, ParcelUuid(sessionId), playerPositionData.value ?: 0L)
        recordingRequest = newRecordingRequest

        SdkLogger.debug(TAG, "startRecording totalDuration = $totalVideoDurationMs, request = $newRecordingRequest")
        recorder.prepare(voiceRecordingErrorListener)

        // Placeholder with empty URIs and the minimum duration, so it has a visible length before
        // the first position update.
        var voiceRecord = EditorMusicEffect(
            newRecordingRequest.uuid,
            Uri.EMPTY,
            MIN_VOICE_RECORDING_DURATION_MS,
            0L,
            newRecordingRequest.startPositionMs,
            false,
            1f,
            timelineIndex,
            Uri.EMPTY,
            MIN_VOICE_RECORDING_DURATION_MS,
            null,
            FadeEffect.EMPTY,
            context.getString(R.string.voice_recording),
            MIN_VOICE_RECORDING_DURATION_MS,
            null,
            MusicEffectType.VOICE
        )

        effectsManager.addVoiceOver(voiceRecord)
        muteAudioAndVideo(true)

        scope.launch(CoroutineDispatcherProvider.IO) {
            // The recorder may run to the end of the video, for example 60000 total minus a 15000
            // start gives 45000 ms; when it ends by itself it calls stopRecording with the same
            // arguments.
            recorder.startRecording(totalVideoDurationMs - newRecordingRequest.startPositionMs) {
                stopRecording(scope, playerPositionData, onComplete)
            }
        }

        // Grow the placeholder effect on the timeline while recording
        recordingJob = scope.launch(CoroutineDispatcherProvider.IO) {
            // Each position emission sets the length to position minus start, for example 17500
            // minus 15000 gives 2500 ms; the timeline is updated on Main.
            playerPositionData.asFlow().collect { positionMs ->
                voiceRecord = voiceRecord.copy(effectDurationMs = positionMs - newRecordingRequest.startPositionMs)
                withContext(CoroutineDispatcherProvider.Main) {
                    effectsManager.updateEffect(voiceRecord, false, false)
                }
            }
        }

        videoPlayerHelper.play(true)
    }

    fun stopRecording(
        scope: CoroutineScope,
        playerPositionData: LiveData<Long>,
        onComplete: (effect: EditorMusicEffect) -> Unit
    ) {
        SdkLogger.debug(TAG, "stopRecording request = $recordingRequest")

        // Returns early when no request is active or it is already being stopped, so a stop after
        // a reset, a finished stop or a concurrent stop does nothing.
        val request = synchronized(this) {
            // Inside the lock, the request is taken only if it is not already the stopped one, and
            // it is marked stopped in the same step.
            recordingRequest?.takeIf { it !== stoppedRequest }?.also { stoppedRequest = it }
        } ?: run {
            SdkLogger.debug(TAG, "Cannot stop recording: already stopped!")
            return
        }

        _recordingData.postValue(false)
        videoPlayerHelper.play(false)

        muteAudioAndVideo(false)

        // The end position is read now, before the coroutine starts, so later player movement does
        // not stretch the recording.
        val endPositionMs = playerPositionData.value ?: 0L
        scope.launch(CoroutineDispatcherProvider.IO) {
            recorder.stopRecording()

            val speedEffects = effectsManager.getSpeedEffects()
            // Both ends are mapped through the speed effects, so the length checked against the
            // minimum is the speed-adjusted one.
            val startPos = speedEffects.getSpeedPosition(request.startPositionMs)
            val duration = speedEffects.getSpeedPosition(endPositionMs) - startPos
            // For example 250 ms is under 300, so the placeholder is removed and the session reset
            // on Main, and no effect reaches onComplete.
            if (duration < MIN_VOICE_RECORDING_DURATION_MS) {
                withContext(CoroutineDispatcherProvider.Main) { resetRecording() }
                return@launch
            }

            val file = recorder.recordingFile
            SdkLogger.debugInternal(TAG, "Voice recorded to file = ${file.absolutePath}")
            WavWriter.makeWav(file, recorder.recordedBytesArray, recorder.channels, recorder.sampleRate)

            request.file = file

            val fileUri = Uri.fromFile(file)
            // Same uuid as the placeholder, so the update below replaces it with the real file,
            // duration, name and raw sound data.
            val newVoiceRecord = EditorMusicEffect(
                request.uuid,
                fileUri,
                duration,
                0L,
                request.startPositionMs,
                false,
                1f,
                request.timelineIndex,
                fileUri,
                duration,
                null,
                FadeEffect.EMPTY,
                context.getString(R.string.voiceover),
                duration,
                recorder.soundRawData,
                MusicEffectType.VOICE
            )

            // The request is cleared before onComplete, so a later resetRecording neither removes
            // this effect nor deletes its file.
            resetRequestState()

            onComplete(newVoiceRecord)

            // The waveform is attached on IO and the effect is updated again on Main without
            // highlight.
            val voiceEffectWithWave = effectsManager.appendSoundWave(newVoiceRecord)
            withContext(CoroutineDispatcherProvider.Main) {
                effectsManager.updateEffect(voiceEffectWithWave, highlight = false)
            }
        }

        // Stops the placeholder from growing at once, while the finishing work carries on in its
        // own coroutine.
        recordingJob?.cancel()

        release()
    }

    /**
     * pause defaults to true; pass false to leave playback as it is.
     */
    fun resetRecording(pause: Boolean = true) {
        SdkLogger.debug(TAG, "Reset recording = $recordingRequest")
        _recordingData.postValue(false)
        recordingJob?.cancel()

        muteAudioAndVideo(false)
        if (pause) {
            videoPlayerHelper.play(false)
        }

        recorder.stopRecording()

        val effectUuid = recordingRequest?.uuid
        if (effectUuid != null) {
            // The placeholder is found by uuid and removed; if it is missing, nothing is removed.
            val effect = effectsManager.getEffects(true)
                .firstOrNull { it.uuid == effectUuid }

            if (effect != null) {
                effectsManager.removeEffect(effect)
            }
        }

        // Deletes the recorded file if one was already attached to the request.
        resetRequestState(true)

        release()
    }

    private fun resetRequestState(removeFile: Boolean = false) {
        SdkLogger.debug(TAG, "Reset record = $recordingRequest")
        if (removeFile) {
            val file = recordingRequest?.file
            if (file != null && file.exists()) {
                SdkLogger.debugInternal(TAG, "Delete voice record = $file")
                file.delete()
            }
        }

        recordingRequest = null
    }

    private fun muteAudioAndVideo(isMute: Boolean) {
        // Unmuting restores the volume held by effectsManager rather than a fixed value.
        val volume = if (isMute) 0f else effectsManager.getVideoVolume()

        SdkLogger.debug(TAG, "muteAudioAndVideo = $isMute, video volume = $volume")

        videoPlayerHelper.setVideoVolume(volume)
        videoPlayerHelper.setMusicEffects(effectsManager.muteAudio(isMute))
    }

    private fun release() {
        SdkLogger.debug(TAG, "Release")
        recorder.release()
    }
}
