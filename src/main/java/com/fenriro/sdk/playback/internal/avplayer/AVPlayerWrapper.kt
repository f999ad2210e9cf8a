/*
 * Implements PlayerWrapper by driving an AVPlayerVideo and an AVPlayerMusic against one shared
 * AVPlayerAudioToVideoSync, which supplies the current window and position and reports state
 * changes and restarts back through syncListener. Ranges arrive through putVideoRanges and go into
 * RangeDurationHelper, whose per-range positions place each range's own audio, plus any additional
 * audio, on the music timeline beside the music effects. Speed effects are pushed to music and
 * sync once per change, and to video again on every received frame. init must run before any
 * method that touches the two players, because both are notNull delegates that throw until
 * assigned.
 */
package com.fenriro.sdk.playback.internal.avplayer

import android.content.Context
import android.net.Uri
import android.os.ParcelUuid
import android.util.Size
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.ext.micro2milli
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.internal.PlayerAudioFrameListener
import com.fenriro.sdk.playback.internal.PlayerVideoFrameListener
import com.fenriro.sdk.playback.internal.PlayerWrapper
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerAudioOutputProvider
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerMusic
import com.fenriro.sdk.playback.internal.avplayer.sync.AVPlayerAudioToVideoSync
import com.fenriro.sdk.playback.internal.avplayer.sync.AVPlayerSync
import com.fenriro.sdk.playback.internal.avplayer.video.AVPlayerVideo
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.processing.MediaPositionExtractor
import java.util.UUID
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates
import kotlin.ranges.LongRange

internal class AVPlayerWrapper(
    private val context: Context,
    private val videoDecoderFactory: VideoDecoderFactory,
    private val audioOutputProvider: AVPlayerAudioOutputProvider
) : PlayerWrapper {

    private var listener: PlayerWrapper.Listener? = null
    private var frameListener: PlayerVideoFrameListener? = null
    private var audioListener: PlayerAudioFrameListener? = null
    /**
     * Requested play state. It survives range changes and seeks and is re-applied to both players
     * afterwards. Sync state reports never change it.
     */
    private var isMediaPlaying = false

    private val syncListener = object : AVPlayerSync.Listener {
        override fun onPlayerStateChanged(state: PlayerState) {
            currentPlayerState = state
            listener?.onStateChanged(state)
        }

        // Rewinding goes through seekTo to window 0 at time 0, so it does nothing while no ranges
        // are set.
        override fun onRestarted() {
            SdkLogger.debug("AVPlayerWrapper", "Restart -> rewind")
            rewind()
        }
    }
    private val durationHelper = RangeDurationHelper(context)
    /**
     * The sync and getVideoAudioSources read the same durationHelper, so audio placement and
     * playback position use the same range timing.
     */
    private val sync = AVPlayerAudioToVideoSync(syncListener, durationHelper)
    private var videoPlayer: AVPlayerVideo by Delegates.notNull()
    private var musicPlayer: AVPlayerMusic by Delegates.notNull()

    /**
     * Written only by sync reports and read only by isEnded.
     */
    private var currentPlayerState: PlayerState = PlayerState.IDLE

    var videoRanges = emptyList<VideoRecordRange>()
        private set
    /**
     * The video audio and the music effect sources are kept apart so that a volume change rebuilds
     * only the video list and a music change rebuilds only the effect list.
     * updateMusicPlayerSources merges them.
     */
    private var videoAudios = emptyList<AVPlayerMusic.AudioSource>()
    private var musicEffects = emptyList<AVPlayerMusic.AudioSource>()

    private var videoVolume = 1f

    private var isSpeedEffectsEnabled: Boolean = true
    private var speedEffects: Iterable<SpeedTimedEffect> = emptyList()
    /**
     * Used when init creates the video player. Later changes reach the player through setDrawSize.
     */
    private var drawSize: Size = Size(720, 1280)

    private val videoPlayerListener = object : AVPlayerVideo.Listener {
        override fun onError(error: PlaybackError) {
            listener?.onError(error)
        }
    }

    private val internalFrameListener = object : PlayerVideoFrameListener {
        override fun onBeginVideoFrameReceive() {
            frameListener?.onBeginVideoFrameReceive()
        }

        // Speed effects cover time spans, so the speed is recomputed from the moving position
        // before each frame is passed on.
        override fun onVideoFrameReceived(frame: PlayerVideoFrameListener.Frame) {
            updateVideoSpeed()
            frameListener?.onVideoFrameReceived(frame)
        }
    }

    /**
     * Both players are created with the current drawSize and play state. Repeat stays on until
     * play sets it from its argument.
     */
    override fun init(videoListener: PlayerVideoFrameListener, audioListener: PlayerAudioFrameListener?) {
        this.frameListener = videoListener
        this.audioListener = audioListener
        musicPlayer = AVPlayerMusic(context, audioListener, sync, audioOutputProvider)
        videoPlayer = AVPlayerVideo(context, internalFrameListener, drawSize, videoDecoderFactory, sync).apply {
            repeat = true
            listener = videoPlayerListener
            setPlaying(isMediaPlaying)
        }
    }

    override fun setListener(listener: PlayerWrapper.Listener) {
        this.listener = listener
    }

    /**
     * Needs init first, because a changed size goes straight to videoPlayer.
     */
    override fun setDrawSize(size: Size) {
        if (drawSize == size) {
            return
        }
        drawSize = size
        videoPlayer.setDrawSize(size)
    }

    override fun putVideoRanges(
        videoRanges: List<VideoRecordRange>,
        seekPosition: TimeBundle?
    ): List<LongRange> {

        val importedVideoRanges = videoRanges.map { it.copy() }
        // If the video player reports that the new ranges need no update, nothing is reset and the
        // current durations are returned unchanged.
        if (!videoPlayer.shouldSetRanges(importedVideoRanges)) {
            return getResultRangeDurations()
        }

        this.videoRanges = importedVideoRanges
        // This must happen before getVideoAudioSources, which reads per-range positions from
        // durationHelper.
        durationHelper.setVideoRanges(importedVideoRanges)

        sync.resetVideo()

        videoAudios = getVideoAudioSources(importedVideoRanges)
        updateMusicPlayerSources()
        musicPlayer.seekTo()

        // The caller's time is relative to its window, so that window's playFromMs is added. For
        // example, window 1 with playFromMs 1500 and time 200 seeks to 1700. A window outside the
        // list adds 0.
        val seekPositionApplied = seekPosition?.run {
            val seekWindowOffset = importedVideoRanges.getOrNull(window)?.playFromMs ?: 0L
            copy(time = time + seekWindowOffset.toInt())
        }
        videoPlayer.setVideoRanges(importedVideoRanges, seekPositionApplied)
        // Reloading ranges keeps whatever play state was requested before.
        videoPlayer.setPlaying(isMediaPlaying)
        musicPlayer.isPlaying = isMediaPlaying

        return getResultRangeDurations()
    }

    override fun setMusicEffects(effects: List<MusicEffect>) {
        musicEffects = effects.map { AVPlayerMusic.AudioSource.createFrom(it) }
        updateMusicPlayerSources()
    }

    override fun updateMusicEffect(effect: MusicEffect) {
        // Intentionally no-op
    }

    /**
     * The video audio sources are rebuilt because volume is fixed into each source when it is
     * created. The additional audio keeps its own per-range volume.
     */
    override fun setVideoVolume(volumeVideo: Float) {
        if (videoVolume == volumeVideo) {
            return
        }
        videoVolume = volumeVideo
        videoAudios = getVideoAudioSources(videoRanges)
        updateMusicPlayerSources()
    }

    override fun setSpeed(speedEffects: Iterable<SpeedTimedEffect>) {
        this.speedEffects = speedEffects.toList()
        updateMusicSpeed()
        updateSyncSpeed()
        updateVideoSpeed()
    }

    override fun setSpeedEnabled(enabled: Boolean) {
        isSpeedEffectsEnabled = enabled
        updateMusicSpeed()
        updateSyncSpeed()
        updateVideoSpeed()
    }

    override fun isPlaying(): Boolean = isMediaPlaying

    override fun isEnded(): Boolean = currentPlayerState == PlayerState.FINISHED

    override fun getCurrentTimeBundle(): TimeBundle = TimeBundle(
        window = sync.currentWindow,
        time = sync.currentPositionMs
    )

    override fun getCurrentVideoRecordRange(): VideoRecordRange? = videoRanges.getOrNull(sync.currentWindow)

    /**
     * Repeat is taken from the argument only when playback actually starts. A second call while
     * playing is ignored, including its isRepeat value.
     */
    override fun play(isRepeat: Boolean) {
        if (isMediaPlaying) {
            return
        }
        isMediaPlaying = true
        videoPlayer.repeat = isRepeat
        musicPlayer.isPlaying = isMediaPlaying
        videoPlayer.setPlaying(isMediaPlaying)
    }

    override fun pause() {
        if (!isMediaPlaying) {
            return
        }
        isMediaPlaying = false
        videoPlayer.setPlaying(isMediaPlaying)
        musicPlayer.isPlaying = isMediaPlaying
    }

    override fun rewind() {
        seekTo(TimeBundle(0, 0), false)
    }

    /**
     * timeBundle.time is relative to its window. The absolute position adds that range's
     * playFromMs, and the window must be a valid index into videoRanges.
     */
    override fun seekTo(timeBundle: TimeBundle, fromUser: Boolean) {

        if (videoRanges.isEmpty()) {
            return
        }

        // While playing, both players stop around the reset and seek, then music and video are
        // restarted. isMediaPlaying itself stays true throughout.
        if (isMediaPlaying) {
            videoPlayer.setPlaying(false)
            musicPlayer.isPlaying = false
        }

        sync.resetVideo()
        musicPlayer.seekTo()
        videoPlayer.seekTo(timeBundle.window, timeBundle.time + videoRanges[timeBundle.window].playFromMs)

        if (isMediaPlaying) {
            musicPlayer.isPlaying = true
            videoPlayer.setPlaying(true)
        }
    }

    /**
     * onReleased is handed only to the video player's release, after music has been released.
     */
    override fun release(onReleased: () -> Unit) {
        pause()
        musicPlayer.release()
        videoPlayer.release(onReleased)
    }

    private fun updateVideoSpeed() {
        if (!isSpeedEffectsEnabled) {
            videoPlayer.setSpeed(1f)
            return
        }
        val currentTimeBundle = getCurrentTimeBundle()
        // Each effect whose span includes the current position replaces the accumulated value, so
        // the last matching effect in the list wins, and 1f is used if none matches. For example,
        // with [2x, 0.5x] both matching, the speed is 0.5x.
        val speed = speedEffects
            .map { effect ->
                effect to effect.includesIn(currentTimeBundle)
            }.fold(1f) { acc: Float, (effect: SpeedTimedEffect, isApplied: Boolean) ->
                if (isApplied) {
                    effect.speedValue
                } else {
                    acc
                }
            }
        videoPlayer.setSpeed(speed)
    }

    /**
     * With speed disabled, the sync and music get an empty list, while video is forced to 1f in
     * updateVideoSpeed.
     */
    private fun updateSyncSpeed() {
        sync.setSpeedEffects(if (isSpeedEffectsEnabled) speedEffects else emptyList())
    }

    private fun updateMusicSpeed() {
        musicPlayer.setSpeedEffects(if (isSpeedEffectsEnabled) speedEffects else emptyList())
    }

    private fun updateMusicPlayerSources() {
        musicPlayer.audios = videoAudios + musicEffects
    }

    /**
     * Builds one source per range for its own audio, and a second one where the range has
     * additional audio. Each range's audio starts on the timeline where the previous ranges'
     * durations end.
     */
    private fun getVideoAudioSources(videos: List<VideoRecordRange>): List<AVPlayerMusic.AudioSource> = buildList {

        var currentPositionMs = 0L

        videos.forEachIndexed { index, videoRecordRange ->
            val videoPosition = durationHelper.getPosition(index)
            val videoStartPosition = videoPosition.startUs
            val videoEndPosition = videoPosition.endUs
            val videoAudio = createVideoAudioSource(
                sourceUri = videoRecordRange.sourceUri,
                mediaId = videoRecordRange.mediaId,
                videoStartUs = videoStartPosition,
                videoEndUs = videoEndPosition,
                videoAudioOffsetMs = currentPositionMs,
                volume = videoVolume
            )

            // The id is a name-based UUID from the URI and mediaId, so the same pair yields the
            // same id on every rebuild.
            val additionalAudio = if (videoRecordRange.additionalAudioSourceUri != Uri.EMPTY) {
                createVideoAudioSource(
                    sourceUri = videoRecordRange.additionalAudioSourceUri,
                    mediaId = ParcelUuid(
                        UUID.nameUUIDFromBytes(
                            "${videoRecordRange.additionalAudioSourceUri}_${videoRecordRange.mediaId}"
                                .toByteArray()
                        )
                    ),
                    videoStartUs = videoStartPosition,
                    videoEndUs = videoEndPosition,
                    videoAudioOffsetMs = currentPositionMs,
                    volume = videoRecordRange.additionalAudioSourceVolume
                )
            } else {
                null
            }

            // This advances by the range's full duration even if its audio was shorter or failed
            // to load, so later ranges stay aligned with video.
            currentPositionMs += micro2milli(videoEndPosition - videoStartPosition)

            addAll(listOfNotNull(videoAudio, additionalAudio))
        }
    }

    private fun createVideoAudioSource(
        sourceUri: Uri,
        mediaId: ParcelUuid,
        videoStartUs: Long,
        videoEndUs: Long,
        videoAudioOffsetMs: Long,
        volume: Float
    ): AVPlayerMusic.AudioSource? {
        // Any failure, including opening or reading the media, yields null, and listOfNotNull then
        // drops that source.
        return runCatching {
            val mediaPositionExtractor = MediaPositionExtractor(context, sourceUri, false)
            try {
                val audioTrackStart = max(videoStartUs, mediaPositionExtractor.extractStartPositionMicroSec(Long.MIN_VALUE))
                // Despite its name, this holds a duration. For example, with a range of
                // 2,000,000–7,000,000 µs and a track spanning 2,500,000–6,000,000 µs, the start is
                // 2,500,000, the length is 3,500,000, and startOnTimelineMs is the offset plus
                // micro2milli(500,000).
                val audioTrackEnd = min(videoEndUs, mediaPositionExtractor.extractEndPositionMicroSec(Long.MAX_VALUE)) - audioTrackStart
                AVPlayerMusic.AudioSource(
                    uuid = mediaId,
                    playUri = sourceUri,
                    startOnSourceMs = micro2milli(audioTrackStart),
                    effectDurationMs = micro2milli(audioTrackEnd),
                    startOnTimelineMs = videoAudioOffsetMs + micro2milli(audioTrackStart - videoStartUs),
                    volume = volume,
                    fadeEffect = FadeEffect.EMPTY,
                    isSpeedAffected = true
                )
            } finally {
                mediaPositionExtractor.close()
            }
        }.getOrNull()
    }

    /**
     * Converts durationHelper's microsecond positions into one millisecond range per video range,
     * in range order.
     */
    private fun getResultRangeDurations(): List<LongRange> {
        return durationHelper.videoPositions.map {
            LongRange(micro2milli(it.startUs), micro2milli(it.endUs))
        }
    }
}
