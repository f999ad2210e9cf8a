/*
 * Keeps the camera screen's state as LiveData and drives the engine camera, its effect player and
 * an optional PiP video. Frames flow from the camera listener's onFrame into the effect player,
 * which draws them, and each drawn frame also feeds the fps counter. A recording runs between
 * startVideoRecording and stopVideoRecording, while a main-thread ticker updates the length and
 * stops at the limit. The finished file returns through onRecordingFinished and becomes a
 * VideoDetails added both to this visit's list and to the current session, as takePhoto does with
 * a JPEG still. LUTs, beauty, green screen backgrounds and PiP layouts reach the player as script
 * calls through invokeAction, while masks are loaded as effects. initCamera must run before any
 * frame is drawn, and destroyCamera, also called from onCleared, releases the camera, player and
 * PiP resources.
 */
package com.fenriro.sdk.cameraui.ui

import android.app.Application
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.os.SystemClock
import android.provider.MediaStore
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.android.sdk.camera.EngineCamera
import com.fenriro.android.sdk.camera.Facing
import com.fenriro.sdk.arcloud.data.ColorEffectRepository
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepository
import com.fenriro.sdk.arcloud.data.source.MaskNotFoundException
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult
import com.fenriro.sdk.cameraui.data.CameraConfig
import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.cameraui.data.CameraTimerActionProvider
import com.fenriro.sdk.cameraui.data.CameraTimerStateProvider
import com.fenriro.sdk.cameraui.data.PipConfig
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.cameraui.data.VideoRecordingTimeline
import com.fenriro.sdk.cameraui.domain.BgEffectVideoException
import com.fenriro.sdk.cameraui.domain.CheckableSimpleGalleryResource
import com.fenriro.sdk.cameraui.domain.PipLayoutAction
import com.fenriro.sdk.cameraui.domain.PipLayoutSettings
import com.fenriro.sdk.cameraui.domain.TakePhotoNoSpaceException
import com.fenriro.sdk.cameraui.domain.TakePhotoNoTimeException
import com.fenriro.sdk.cameraui.session.CameraSessionType
import com.fenriro.sdk.cameraui.ui.alert.ResetDialogProvider
import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.EditorEffectPlayer
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.data.FileMetadataRetriever
import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.EffectPlayerActionDataManager
import com.fenriro.sdk.core.domain.EffectPlayerActionDataProvider
import com.fenriro.sdk.core.domain.GreenScreenActionDataProvider
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.ProvideMediaContentContract
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getMimeTypeByContentResolver
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.media.gallery.Picture
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.media.gallery.Video
import com.fenriro.sdk.core.params.FullImageDataParams
import com.fenriro.sdk.core.pip.PictureInPictureFrameListener
import com.fenriro.sdk.core.pip.PictureInPictureProvider
import com.fenriro.sdk.core.pip.PictureInPictureSource
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.Speed
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.nio.ByteBuffer

/**
 * The camera screen's state: the camera (the engine's camera) and its settings, the clips and
 * photos of the session, the effects pushed frames pass through, the music track, the
 * hands-free timer and the PiP layout. Shared by the camera fragment and its dialogs.
 */
class CameraViewModel(
    application: Application,
    private val pipParams: PictureInPictureSourceParams,
    private val pipProvider: PictureInPictureProvider,
    private val extras: Bundle,
    private val cameraConfig: CameraConfig,
    private val effectPlayerProvider: AREffectPlayerProvider,
    private val actionDataManager: EffectPlayerActionDataManager,
    private val colorEffectRepository: ColorEffectRepository,
    private val arEffectsRepository: ArEffectsRepository,
    private val trackDataValidator: TrackDataValidator,
    private val galleryValidator: MediaDataGalleryValidationWrapper,
    private val confirmationDialogProvider: ConfirmationDialogProvider,
    private val resetDialogProvider: ResetDialogProvider,
    private val mediaDataProvider: ContentFeatureProvider<List<Uri>, Fragment>?,
    private val musicTrackProvider: ContentFeatureProvider<TrackData, Fragment>?,
    private val analyticsDispatcher: ExternalSdkAnalyticsDispatcher?,
    private val storageEffectsDir: File
) : AndroidViewModel(application) {

    /** The last picture of the gallery, shown on the gallery button. */
    sealed class LastGalleryResourceResult {
        object NotAvailable : LastGalleryResourceResult()
        class Content(val sourceUri: Uri) : LastGalleryResourceResult()
    }

    /** Green screen backgrounds: the offered ones, the applied one and which were validated. */
    internal class CheckableThumbsHolder {
        /**
         * resources is always replaced as a whole, never edited in place. checkedUri is the
         * background last applied successfully, or null when none is.
         */
        var resources: List<SimpleGalleryResource> = emptyList()
        var checkedUri: Uri? = null
        /**
         * Holds URIs already passed through the gallery validator. It only grows; nothing here
         * removes from it.
         */
        val validated = mutableSetOf<Uri>()

        /**
         * Both ends of range are clamped to the list: with 5 resources, range -2..10 scans indices
         * 0..4. A range lying wholly past the end becomes empty and yields an empty list.
         */
        fun findNotValidated(range: IntRange): List<SimpleGalleryResource>? =
            resources.slice(range.first.coerceAtLeast(0)..range.last.coerceAtMost(resources.lastIndex))
                .filter { it.sourceUri !in validated }

        /**
         * Checks come from URI equality with checkedUri, so a background stays checked across list
         * rebuilds as long as its URI is still listed.
         */
        fun checkable() = resources.map { CheckableData(it, it.sourceUri == checkedUri) }
    }

    /**
     * Provides the file for each new clip or photo and holds the current session that addNewVideo
     * and deleteRecording rewrite.
     */
    internal val cameraSessionHelper = CameraSessionHelper()
    internal val checkableThumbsHolder = CheckableThumbsHolder()

    @get:JvmName("currentSessionDataValue")
    internal val currentSessionData = MutableLiveData<Event<com.fenriro.sdk.core.data.session.Session>>()

    @get:JvmName("clearSessionDataValue")
    val clearSessionData = MutableLiveData<Event<Unit>>()

    /**
     * Built with the config's minimum total duration. Its recorded duration is what
     * remainingDurationMs subtracts and the ticker adds to.
     */
    @get:JvmName("videoRecordingTimelineValue")
    val videoRecordingTimeline = VideoRecordingTimeline(cameraConfig.minRecordedTotalVideoDurationMs)

    /**
     * One TimerEntry per configured timer duration, in the config's order.
     */
    @get:JvmName("timerStateProviderValue")
    val timerStateProvider = CameraTimerStateProvider(cameraConfig.timerDurations.map(::TimerEntry))

    @get:JvmName("timerStateDataValue")
    val timerStateData = MutableLiveData<TimerEntry>()

    /**
     * Starts in video mode.
     */
    @get:JvmName("cameraRecordModeValue")
    val cameraRecordMode = MutableLiveData(Event(RecordMode.Video))

    /**
     * Recomputed on every read, so it follows changes of the interval and of the music track.
     */
    @get:JvmName("maxRecordedTotalVideoDurationsMsValue")
    val maxRecordedTotalVideoDurationsMs: Long
        get() = getMaxRecordedTotalVideoDurationsMs()

    @get:JvmName("minRecordedChunkVideoDurationMsValue")
    val minRecordedChunkVideoDurationMs: Long
        get() = cameraConfig.minRecordedChunkVideoDurationMs

    val pipLayoutSettingsData = MutableLiveData<List<CheckableData<PipLayoutSettings>>>()

    private val timerActionProvider = CameraTimerActionProvider()
    /**
     * Bound to the main looper, so the ticker runs on the main thread, where LiveData values may
     * be set directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Clips and photos made during this view model's life, in recording order, kept alongside the
     * session's own list.
     */
    private val newRecordedVideos = mutableListOf<VideoDetails>()

    private val lastGalleryResourceData = MutableLiveData<Event<LastGalleryResourceResult>>()
    private val takePhotoAlertReason = MutableLiveData<Event<Exception>>()
    private val activeAudioTrack = MutableLiveData<TrackData?>()
    private val errorToastData = MutableLiveData<Event<Exception>>()
    private val showPipHeadphonesAlertData = MutableLiveData<Event<Boolean>>()
    private val cameraRecordingFinishedData = MutableLiveData<Event<List<Duration>>>()
    private val recordingWithoutMaskError = MutableLiveData<Event<Unit>>()
    private val renderFpsData = MutableLiveData<Int>()
    /**
     * Starts at the config maximum; nextVideoTimeInterval later replaces it with an entry of
     * videoDurations.
     */
    private val videoTimeIntervalValue = MutableLiveData(cameraConfig.maxRecordedTotalVideoDurationMs)
    private val cameraFpsData = MutableLiveData<Int>()
    private val debugMessageInfoData = MutableLiveData<String>()
    private val captureInfoData = MutableLiveData<Pair<Int, Int>>()
    private val videoRecordingChangedData = MutableLiveData<Boolean>()
    private val videoRecordingLengthData = MutableLiveData<Int>()
    private val arEffectActionProvider = MutableLiveData<EffectPlayerActionDataProvider>()
    private val galleryThumbs = MutableLiveData<List<CheckableSimpleGalleryResource>>()
    private val recordingLengthLimitReached = MutableLiveData<Event<Unit>>()
    private val keepScreenOnData = MutableLiveData<Event<Boolean>>()
    private val cameraError = MutableLiveData<Event<Exception>>()
    private val cameraOpening = MutableLiveData<Boolean>()
    private val backgroundColor = MutableLiveData<Int>()
    private val checkableLutsData = MutableLiveData<List<CheckableArEffect>>()
    private val checkableMasksData = MutableLiveData<List<CheckableArEffect>>()
    private val maskEffectAppliedData = MutableLiveData(false)
    private val greenScreenAppliedData = MutableLiveData(false)
    private val lutEffectAppliedData = MutableLiveData(false)
    private val cameraViewState = MutableLiveData<CameraViewState>(CameraViewState.Normal)
    private val beautificationAppliedData = MutableLiveData<Event<Boolean>>()
    private val finishedVideoRecord = MutableLiveData<Event<Unit>>()
    private val generatedVideoData = MutableLiveData<Event<VideoDetails?>>()
    private val takenPhotoData = MutableLiveData<Event<Bitmap>>()
    private val cameraFacing = MutableLiveData(Facing.FRONT)
    private val videoRecordSpeed = MutableLiveData(Speed.X1)
    private val flashlightEnabled = MutableLiveData(false)
    private val muteMicEnabled = MutableLiveData(false)

    private var sessionType = CameraSessionType.NEW_SESSION
    private var screenSizeParams = ScreenSizeParams(0, android.util.Size(0, 0))
    private var effectPlayer: EditorEffectPlayer? = null
    internal var camera: EngineCamera? = null
        private set
    private var videoRecordingState: VideoRecordingState = VideoRecordingState.Idle
    private var photoState = PhotoState.Idle
    private var recordingStartMs = 0L
    /**
     * Limit set by a hands-free start. While it is null, the ticker stops at the session maximum
     * instead. Every stop clears it.
     */
    private var requestedRecordingDurationMs: Long? = null
    /**
     * The last* fields hold the user's latest choice, which may still be downloading. The applied*
     * fields hold what was actually sent to the player. downloadEffect compares the two.
     */
    private var lastLutEffect: CheckableArEffect? = null
    private var lastMaskEffect: CheckableArEffect? = null
    private var appliedLut: ArEffect? = null
    private var appliedMask: ArEffect? = null
    /**
     * Beauty strength from 0 to 1, sent to the player only through handleBeautyMask.
     */
    private var beautyIntensity = 1f
    /**
     * Speed and facing saved by resetCameraSettings; null while nothing is saved.
     */
    private var savedSettings: Pair<Speed, Facing>? = null
    private var pipLayout = PipLayoutSettings.FLOATING
    private var pipEgl: EglCore? = null
    private var pipSource: PictureInPictureSource? = null

    /** The time in the PiP video of its last frame shown beside the camera. */
    @Volatile
    internal var pipPositionMs = -1
        private set
    /**
     * The fps window starts at 0, so the first counted frame, at any uptime past a second, reports
     * 1 and opens the first real window.
     */
    private var frameCount = 0
    private var fpsWindowStartMs = 0L

    private val cameraListener = object : EngineCamera.Listener {
        // Frames arriving before initCamera, or after destroyCamera, are dropped because there is
        // no player.
        override fun onFrame(rgba: ByteBuffer, width: Int, height: Int, frameNumber: Long) {
            val player = effectPlayer ?: return
            // The RGBA buffer is treated as tightly packed: 4 bytes per pixel and a row stride of
            // width × 4, for example 2880 bytes at width 720. Front-camera frames are marked for
            // mirroring.
            player.pushFrame(
                FullImageDataParams(
                    FullImageDataParams.Type.PUSH_FRAME, width, height,
                    isRequireMirroring = cameraFacing.value == Facing.FRONT,
                    pixelFormat = 1, plane0 = rgba, rowStride0 = width * 4, pixelStride0 = 4
                )
            )
            player.draw()
            // countFps runs only for frames handed to a player, so both fps labels show the same
            // per-second count of pushed frames.
            countFps()
        }

        // Every finished clip goes through onClipRecorded, which builds its details from the
        // speed, mic and music settings current at that moment.
        override fun onRecordingFinished(file: File, durationMs: Long) = onClipRecorded(file, durationMs)

        override fun onError(error: Exception) {
            // Camera errors are not handled here; they become a one-shot event for the screen.
            cameraError.value = Event(error)
        }
    }

    private val recordingTicker = object : Runnable {
        override fun run() {
            // A run still queued after recording stopped ends here without reposting.
            if (videoRecordingState != VideoRecordingState.Recording) return
            val speed = videoRecordSpeed.value?.value ?: 1f
            // Wall time is divided by the speed: at a speed value of 2, three seconds of recording
            // count as 1500 ms of clip.
            val currentMs = ((SystemClock.uptimeMillis() - recordingStartMs) / speed).toLong()
            // The running clip is added to what the timeline already holds, so 4000 ms recorded
            // plus 1500 ms running shows 5500 ms.
            val recordedMs = videoRecordingTimeline.recordedDurationMs() + currentMs
            videoRecordingLengthData.value = recordedMs.toInt()
            // A hands-free duration takes precedence over the session maximum. With a 15000 ms
            // limit, the example above keeps ticking.
            val limit = requestedRecordingDurationMs ?: getMaxRecordedTotalVideoDurationsMs()
            if (recordedMs >= limit) {
                stopVideoRecording()
            } else {
                // At TICK_MS of 33 this reposts about 30 times a second.
                handler.postDelayed(this, TICK_MS)
            }
        }
    }

    init {
        // pipLayout is a single enum value, so exactly one entry starts checked: FLOATING.
        pipLayoutSettingsData.value = PipLayoutSettings.values().map { CheckableData(it, it == pipLayout) }
    }

    // Settings and limits

    fun getCameraConfig() = cameraConfig

    internal fun getScreenSizeParams() = screenSizeParams

    internal fun setScreenSizeParams(params: ScreenSizeParams) {
        screenSizeParams = params
    }

    /**
     * The switcher's interval when it is offered, else the config's maximum; a music track
     * shorter than that is the limit.
     */
    fun getMaxRecordedTotalVideoDurationsMs(): Long {
        // With the switcher on, a chosen interval of 30000 ms and a 12000 ms track, the limit is
        // 12000 ms. A 0 ms track or no track leaves 30000 ms.
        val max = if (cameraConfig.supportsVideoDurationSwitcher) {
            videoTimeIntervalValue.value ?: cameraConfig.maxRecordedTotalVideoDurationMs
        } else {
            cameraConfig.maxRecordedTotalVideoDurationMs
        }
        val trackMs = activeAudioTrack.value?.durationMs ?: 0L
        return if (trackMs > 0) minOf(max, trackMs) else max
    }

    fun getMinRecordedChunkVideoDurationMs() = cameraConfig.minRecordedChunkVideoDurationMs

    /** The time the session may hold in all; the screen shows it less the recorded time. */
    fun getAvailableDurationMs() = getMaxRecordedTotalVideoDurationsMs()

    /**
     * Can go negative: 20000 ms recorded under a 12000 ms track limit leaves -8000. tryRecordVideo
     * and tryTakePhoto both treat that as too little time.
     */
    private fun remainingDurationMs() = getAvailableDurationMs() - videoRecordingTimeline.recordedDurationMs()

    fun getVideoRecordingTimeline() = videoRecordingTimeline

    fun nextVideoTimeInterval() {
        val durations = cameraConfig.videoDurations
        // indexOf gives -1 when the current value is missing from the list, so the next pick is
        // the first entry. With [15000, 60000] and 60000 current, (1 + 1) % 2 picks 15000. An
        // empty list throws ArithmeticException.
        val current = durations.indexOf(videoTimeIntervalValue.value)
        videoTimeIntervalValue.value = durations[(current + 1) % durations.size]
    }

    fun getSupportsAllRecordingMode() = cameraConfig.supportsPhoto

    /**
     * Uri.EMPTY in the params means no PiP video was given; the PiP checks below build on this
     * one.
     */
    fun getPipApplied() = pipParams.video != Uri.EMPTY

    fun getPipRecorded() = getPipApplied() && !videoRecordingTimeline.isEmpty()

    /**
     * Audio selection is off when no music provider is bound, when the provider is disabled, or
     * when PiP is active.
     */
    fun getSupportsAudioSelection() = musicTrackProvider?.isEnabled() == true && !getPipApplied()

    fun getSupportsAudioForPhoto() = false

    fun getSupportsTrimRecordedVideo() = cameraConfig.supportsTrimRecordedVideo

    /**
     * A gallery session never offers the gallery itself, whatever the config says.
     */
    fun sessionSupportsGallery(type: CameraSessionType) =
        cameraConfig.supportsGallery && type != CameraSessionType.GALLERY_SESSION

    /**
     * A null PipConfig counts as not asking for the settings.
     */
    fun isOpenPipSettings(pipConfig: PipConfig?) = getPipApplied() && pipConfig?.openPictureInPictureSettings == true

    fun warnPremiumAudioQuality() = false

    fun getConfirmationDialogProvider() = confirmationDialogProvider

    fun getResetDialogProvider() = resetDialogProvider

    fun getTrackDataValidator() = trackDataValidator

    fun getTimerStateProvider() = timerStateProvider

    fun getTimerActionProvider() = timerActionProvider

    fun getTimerStateData(): LiveData<TimerEntry> = timerStateData

    fun setTimerState(state: TimerEntry) {
        timerStateData.value = state
    }

    // Screen lifecycle and camera

    fun onCreate(fragmentRef: WeakReference<Fragment>) {
        // Each provider gets its own WeakReference to the fragment. If the fragment is already
        // gone, neither provider is set up, but the gallery thumbnail is still refreshed by a
        // synchronous MediaStore query.
        fragmentRef.get()?.let { fragment ->
            mediaDataProvider?.init(WeakReference(fragment))
            musicTrackProvider?.init(WeakReference(fragment))
        }
        updateLastGalleryResource()
    }

    fun setupSessionType(type: CameraSessionType) {
        sessionType = type
    }

    /** A restored session puts its clips back on the timeline through the current session. */
    fun setPreviouslyRecordedVideos() {
        // setupSessionType must come first; under the default NEW_SESSION this does nothing.
        if (sessionType == CameraSessionType.RESTORED_SESSION) updateCurrentSession()
    }

    /** The preview surface gets the camera's effect player. */
    fun initCamera(surfaceView: SurfaceView) {
        // Without a player from the provider, nothing is registered and effectPlayer keeps its
        // earlier value.
        val player = effectPlayerProvider.provideCameraEffectPlayer() ?: return
        effectPlayer = player
        // Each call adds another callback to the holder, so calling this twice on one view
        // forwards surface events to both players.
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                player.surfaceCreated(surfaceView.width, surfaceView.height)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                player.surfaceChanged(width, height)
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                player.surfaceDestroyed()
            }
        })
        // Playback starts at once, without waiting for surfaceCreated; the callbacks then feed
        // sizes to the running player.
        player.playbackPlay()
    }

    fun openCamera(mediaAccessGranted: Boolean) {
        cameraOpening.value = true
        // closeCamera keeps the EngineCamera object, so a reopen reuses it. A new one, with the
        // same listener, is made only after destroyCamera.
        val engineCamera = camera ?: EngineCamera(cameraListener).also { camera = it }
        engineCamera.open(cameraFacing.value ?: Facing.FRONT)
        // The torch follows the stored flag, which closeCamera resets, so a reopened camera starts
        // with the torch off.
        engineCamera.setTorch(flashlightEnabled.value == true)
        if (mediaAccessGranted) updateLastGalleryResource() else {
            lastGalleryResourceData.value = Event(LastGalleryResourceResult.NotAvailable)
        }
        cameraOpening.value = false
        debugMessageInfoData.value = cameraConfig.toString()
        // The headphones alert is posted only while the LiveData has never held a value, so once
        // per view model however often the camera opens.
        if (getPipApplied() && showPipHeadphonesAlertData.value == null) showPipHeadphonesAlertData.value = Event(true)
        // The PiP source is opened once and kept across close and reopen; destroyCamera releases
        // it.
        if (getPipApplied() && pipSource == null) openPipSource()
    }

    /**
     * The PiP video's player, given a GL context on the camera's side; it plays while the camera
     * records. A picture, or a video with no duration, lasts as long as the longest recording.
     */
    private fun openPipSource() {
        val app = getApplication<Application>()
        val egl = EglCore(null, EglCore.FLAG_TRY_GLES3).also { pipEgl = it }
        pipSource = pipProvider.providePictureInPictureVideoSource(app, egl).apply {
            // The listener only records the PiP position; the PiP frames themselves are not
            // handled here.
            frameListener = PictureInPictureFrameListener { _, _, _, positionMs -> pipPositionMs = positionMs }
            // Missing metadata or a duration of 0 or less gives no value here. Below, a MIME type
            // the resolver cannot name falls back to video/mp4.
            val durationMs = FileMetadataRetriever.getForUri(app, pipParams.video)?.durationMs?.takeIf { it > 0 }
            setVideo(
                pipParams.video,
                pipParams.video.getMimeTypeByContentResolver(app) ?: "video/mp4",
                durationMs ?: cameraConfig.maxRecordedTotalVideoDurationMs
            )
        }
    }

    fun closeCamera() {
        camera?.close()
        // Turning the flashlight off after close also resets its LiveData, which openCamera reads
        // on the next open.
        setEnableFlashlight(false)
    }

    fun destroyCamera() {
        // Order: the camera is closed and dropped, the player stopped and dropped, the provider
        // told to clear its camera player, then the PiP source released before the EglCore it was
        // built with. Every release is null-checked, so a second call finds nothing left but the
        // provider's clear.
        closeCamera()
        camera = null
        effectPlayer?.playbackStop()
        effectPlayer = null
        effectPlayerProvider.clearCameraEffectPlayer()
        pipSource?.release()
        pipSource = null
        pipEgl?.release()
        pipEgl = null
    }

    fun resetCameraSettings() {
        // Saves both speed and facing but forces only the speed back to X1. Calling this twice
        // loses the first save: at a faster speed the first call saves it, the second saves X1,
        // and restore then gives X1.
        savedSettings = Pair(videoRecordSpeed.value ?: Speed.X1, cameraFacing.value ?: Facing.FRONT)
        videoRecordSpeed.value = Speed.X1
    }

    fun restoreCameraSettings() {
        // Facing goes through setCameraFacing, so the camera switches and the torch rule for the
        // front lens applies. The saved pair is then dropped, so a second restore does nothing.
        savedSettings?.let { (speed, facing) ->
            videoRecordSpeed.value = speed
            setCameraFacing(facing)
        }
        savedSettings = null
    }

    fun getCameraFacing(): LiveData<Facing> = cameraFacing

    fun setCameraFacing(facing: Facing) {
        cameraFacing.value = facing
        // The LiveData changes even with no camera open, so openCamera later opens on that facing.
        camera?.setFacing(facing)
        // The torch is used only with the back lens, so switching to the front turns it off.
        if (facing == Facing.FRONT) setEnableFlashlight(false)
    }

    fun toggleCameraFacing() = setCameraFacing(if (cameraFacing.value == Facing.FRONT) Facing.BACK else Facing.FRONT)

    fun getFlashlightEnabled(): LiveData<Boolean> = flashlightEnabled

    fun setEnableFlashlight(enabled: Boolean) {
        camera?.setTorch(enabled)
        // The torch call is always sent, but the LiveData is set only on a change, so observers
        // are not notified of repeats.
        if (flashlightEnabled.value != enabled) flashlightEnabled.value = enabled
    }

    /** The torch lights the back lens only. */
    fun toggleEnableFlashlight() {
        if (cameraFacing.value == Facing.BACK) setEnableFlashlight(flashlightEnabled.value != true)
    }

    fun getMuteMicEnabled(): LiveData<Boolean> = muteMicEnabled

    fun toggleEnableMicrophone() {
        // While muted, clips finished later get containsAudio false in onClipRecorded.
        muteMicEnabled.value = muteMicEnabled.value != true
    }

    /** [zoom] is a percentage of the camera's zoom range. */
    fun applyZoom(zoom: Int) {
        // zoom is clamped to 0..100 and mapped linearly onto 1..MAX_ZOOM: 0 gives 1 and 100 gives
        // MAX_ZOOM. If MAX_ZOOM were 4, then 50 would give 1 + 3 × 0.5 = 2.5.
        camera?.setZoom(1f + (EngineCamera.MAX_ZOOM - 1f) * zoom.coerceIn(0, 100) / 100f)
    }

    fun applyExposureAtPoint(x: Float, y: Float, width: Int, height: Int) {
        // The tap becomes a fraction of the view, so (540, 960) on 1080 × 1920 gives (0.5, 0.5). A
        // zero-sized view is ignored, which also keeps the division from producing infinity or
        // NaN.
        if (width > 0 && height > 0) camera?.setExposurePoint(x / width, y / height)
    }

    fun getVideoRecordingSpeedValue() = videoRecordSpeed.value ?: Speed.X1

    fun getVideoRecordSpeed(): LiveData<Speed> = videoRecordSpeed

    fun setSpeed(speed: Speed) {
        videoRecordSpeed.value = speed
    }

    /**
     * peekContent reads the mode without consuming the event.
     */
    fun getRecordMode() = cameraRecordMode.value?.peekContent() ?: RecordMode.Video

    fun getCameraRecordMode(): LiveData<Event<RecordMode>> = cameraRecordMode

    fun setRecordMode(mode: RecordMode) {
        // An unchanged mode posts nothing, so observers get no repeated mode event.
        if (getRecordMode() != mode) cameraRecordMode.value = Event(mode)
    }

    fun getCameraViewState(): LiveData<CameraViewState> = cameraViewState

    fun handleState(state: CameraViewState) {
        cameraViewState.value = state
    }

    fun isNormalState() = cameraViewState.value is CameraViewState.Normal

    fun resetState() {
        // A reset requested during recording is ignored, leaving the recording state in place.
        if (videoRecordingState == VideoRecordingState.Idle) handleState(CameraViewState.Normal)
    }

    // Recording

    fun getVideoRecordingState() = videoRecordingState

    /**
     * A tap on the record button: stops a running recording, else starts one, after the timer's
     * countdown when one is set.
     */
    fun tryRecordVideo() {
        // Checks run in order, and stopping comes first, so a running recording can always be
        // stopped even when time is short. With 1500 ms remaining and a 2000 ms minimum chunk, the
        // limit event fires instead of a start. Apart from stopping, this method only sets states
        // and events; the camera records once startVideoRecording is called.
        when {
            videoRecordingState == VideoRecordingState.Recording -> stopVideoRecording()
            remainingDurationMs() < cameraConfig.minRecordedChunkVideoDurationMs ->
                recordingLengthLimitReached.value = Event(Unit)
            // The extras flag defaults to true, so recording without a mask is refused only when
            // the caller set it to false explicitly.
            !extras.getBoolean(ENABLE_RECORDING_WITHOUT_MASK, true) && appliedMask == null ->
                recordingWithoutMaskError.value = Event(Unit)
            (timerStateData.value?.durationMs ?: 0L) > 0 -> handleState(CameraViewState.Countdown(timerStateData.value!!.durationMs))
            else -> handleState(CameraViewState.RecordingVideo())
        }
    }

    /** Starts a hands-free recording that stops by itself once the session lasts [durationMs]. */
    fun sendStartRecordingWithCountdown(durationMs: Long) {
        // The ticker compares this duration with the timeline total plus the running clip, not
        // with this clip alone, and nothing clamps it to the session maximum. Without a timer, the
        // countdown state carries 0 ms.
        requestedRecordingDurationMs = durationMs
        handleState(CameraViewState.Countdown(timerStateData.value?.durationMs ?: 0L))
    }

    @Throws(IOException::class)
    fun startVideoRecording() {
        // A missing camera is reported by throwing, not by an event, so callers must handle
        // IOException.
        val engineCamera = camera ?: throw IOException("Camera is not opened")
        // A second start while recording is ignored.
        if (videoRecordingState == VideoRecordingState.Recording) return
        engineCamera.startRecording(cameraSessionHelper.newClipFile("mp4"), getVideoRecordingSpeedValue().value)
        // The start time is taken after the camera starts recording, and the ticker measures from
        // it.
        recordingStartMs = SystemClock.uptimeMillis()
        videoRecordingState = VideoRecordingState.Recording
        videoRecordingChangedData.value = true
        keepScreenOnData.value = Event(true)
        // The PiP video plays only while recording and is paused in stopVideoRecording, so its
        // position follows recorded time.
        pipSource?.play()
        handler.post(recordingTicker)
    }

    fun stopVideoRecording() {
        // Stops while idle are ignored, so the ticker, tryRecordVideo and clearLastSession may all
        // call this.
        if (videoRecordingState != VideoRecordingState.Recording) return
        handler.removeCallbacks(recordingTicker)
        videoRecordingState = VideoRecordingState.Idle
        // Clearing the hands-free limit makes the next manual recording stop at the session
        // maximum again.
        requestedRecordingDurationMs = null
        // The clip is not handled here; it reaches onClipRecorded through the listener's
        // onRecordingFinished.
        camera?.stopRecording()
        pipSource?.pause()
        videoRecordingChangedData.value = false
        keepScreenOnData.value = Event(false)
    }

    private fun onClipRecorded(file: File, durationMs: Long) {
        // Speed, mic and music state are read when the clip finishes, not when it started. The
        // track's local URI is attached as extra audio, or Uri.EMPTY when no track is set.
        val video = CameraVideoDetails(
            durationMs = durationMs,
            speed = getVideoRecordingSpeedValue().value,
            sourceUri = Uri.fromFile(file),
            type = if (getPipApplied()) VideoSourceType.PIP else VideoSourceType.CAMERA,
            pipApplied = getPipApplied(),
            additionalAudioSourceUri = activeAudioTrack.value?.localUri ?: Uri.EMPTY,
            containsAudio = muteMicEnabled.value != true
        )
        addNewVideo(video)
        finishedVideoRecord.value = Event(Unit)
    }

    private fun addNewVideo(video: VideoDetails) {
        newRecordedVideos.add(video)
        // The session is replaced by a copy with the clip appended, not changed in place.
        cameraSessionHelper.currentSession = cameraSessionHelper.currentSession.copy(
            videoRecords = cameraSessionHelper.currentSession.videoRecords + video
        )
        generatedVideoData.value = Event(video)
        // The event carries the durations of every clip of this visit, for example [3000, 4500]
        // after two clips.
        cameraRecordingFinishedData.value = Event(newRecordedVideos.map { it.durationMs })
    }

    /**
     * Returns a copy, so callers can iterate it while deleteRecording edits the list.
     */
    fun getNewRecordedVideos(): List<VideoDetails> = newRecordedVideos.toList()

    /**
     * Comes from the timeline, not from this visit's list.
     */
    fun getListOfMedias(): List<Uri> = videoRecordingTimeline.list().map { it.sourceUri }

    fun notifyVideoLengthChanged() {
        videoRecordingLengthData.value = videoRecordingTimeline.recordedDurationMs().toInt()
    }

    /** Deletes the clip's file; it has left the timeline already. */
    fun deleteRecording(video: VideoDetails) {
        // Both the list removal and the session's minus drop only the first equal entry.
        newRecordedVideos.remove(video)
        cameraSessionHelper.currentSession = cameraSessionHelper.currentSession.copy(
            videoRecords = cameraSessionHelper.currentSession.videoRecords - video
        )
        // For a photo, sourceUri and imageSourceUri name the same file, so the second delete finds
        // nothing left.
        video.sourceUri.path?.let { File(it).delete() }
        video.imageSourceUri?.path?.let { File(it).delete() }
        // The PiP video moves to the timeline's new recorded length, for example 9000 ms after a
        // removal, so the clip must already be off the timeline.
        pipSource?.seekTo(videoRecordingTimeline.recordedDurationMs().toInt())
    }

    fun deleteRecordedVideos() {
        // Iterates a copy, because deleteRecording removes from newRecordedVideos and would break
        // iteration over the list itself. Each clip leaves the timeline before deleteRecording
        // seeks the PiP video.
        getNewRecordedVideos().forEach { video ->
            videoRecordingTimeline.remove(video)
            deleteRecording(video)
        }
    }

    fun deleteGalleryVideos(video: VideoDetails) = deleteRecording(video)

    /**
     * A chosen music track counts as a change even with nothing recorded.
     */
    fun containsChanges() = !videoRecordingTimeline.isEmpty() || activeAudioTrack.value != null

    // Photo

    fun getPhotoCapturingState() = photoState

    /** Whether a photo fits: it takes [CameraConfig.photoDurationMs] and needs free space. */
    fun tryTakePhoto(): Boolean {
        // Time is checked before space, so when both are short the time reason is reported. Free
        // space is measured on the volume holding the session directory's parent; 8 MiB free is
        // below the 10 MiB minimum. A session directory with no parent throws.
        val reason = when {
            remainingDurationMs() < cameraConfig.photoDurationMs -> TakePhotoNoTimeException()
            StatFs(cameraSessionHelper.sessionDir.parentFile!!.path).availableBytes < MIN_FREE_SPACE_BYTES -> TakePhotoNoSpaceException()
            else -> null
        }
        // A false result always comes with an alert event naming the reason.
        reason?.let { takePhotoAlertReason.value = Event(it) }
        return reason == null
    }

    /** Takes the frame shown now and adds it to the session as a still clip. */
    fun takePhoto() {
        // The time and space checks live in tryTakePhoto; this method does not repeat them.
        // Without a camera, nothing happens.
        val engineCamera = camera ?: return
        // photoState is Capture only for the span of this synchronous body.
        photoState = PhotoState.Capture
        val photo = engineCamera.takePhoto()
        val file = cameraSessionHelper.newClipFile("jpg")
        // The frame is written as a JPEG at quality 90 into a fresh clip file; use closes the
        // stream even if compress throws.
        file.outputStream().use { photo.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
        takenPhotoData.value = Event(photo)
        photoState = PhotoState.Idle
        // The photo joins the session as a still clip lasting photoDurationMs at speed 1, without
        // audio, and with the same file as both source and image.
        addNewVideo(
            CameraVideoDetails(
                durationMs = cameraConfig.photoDurationMs,
                speed = 1f,
                sourceUri = Uri.fromFile(file),
                mimeType = "image/jpeg",
                type = VideoSourceType.CAMERA_SLIDESHOW,
                imageSourceUri = Uri.fromFile(file),
                pipApplied = false,
                additionalAudioSourceUri = Uri.EMPTY,
                containsAudio = false
            )
        )
    }

    // Music

    fun getActiveAudioTrack(): LiveData<TrackData?> = activeAudioTrack

    fun getMusicTrackData() = activeAudioTrack.value

    fun setActiveAudioTrack(track: TrackData) {
        activeAudioTrack.value = track
    }

    fun clearMusicTrack() {
        activeAudioTrack.value = null
    }

    private var selectedTrack: TrackData? = null

    /** True when the track differs from the one the timeline was set up for. */
    fun updateSelectedMusicTrack(track: TrackData?): Boolean {
        // Tracks are compared with equals, so passing the same track twice returns true, then
        // false, and null after null returns false.
        val changed = track != selectedTrack
        selectedTrack = track
        return changed
    }

    /**
     * Returns null when no music provider is bound.
     */
    fun requestTrack(context: Context, track: TrackData?) =
        musicTrackProvider?.requestContent(context, Bundle())

    fun handleTrack(fragmentRef: WeakReference<Fragment>, intent: Intent, block: (TrackData?) -> Unit) {
        // Without a music provider, block is never called.
        musicTrackProvider?.handleResult(fragmentRef, intent, block)
    }

    // Gallery

    fun requestMediaData(context: Context, mode: OpenGalleryMode, useEditorV2: Boolean) =
        mediaDataProvider?.requestContent(context, ProvideMediaContentContract.createBundle(mode, supportsEditorV2 = useEditorV2))

    fun handleMediaData(fragmentRef: WeakReference<Fragment>, intent: Intent, block: (List<Uri>?) -> Unit) {
        // Without a media provider, block is never called.
        mediaDataProvider?.handleResult(fragmentRef, intent, block)
    }

    fun onGalleryPermissionsGranted() = updateLastGalleryResource()

    fun getLastGalleryResourceData(): LiveData<Event<LastGalleryResourceResult>> = lastGalleryResourceData

    private fun updateLastGalleryResource() {
        // The newest picture comes first because the query sorts by DATE_ADDED descending. No
        // picture, or no permission, gives NotAvailable.
        val last = queryGalleryPictures(1).firstOrNull()
        lastGalleryResourceData.value = Event(
            last?.let { LastGalleryResourceResult.Content(it.sourceUri) } ?: LastGalleryResourceResult.NotAvailable
        )
    }

    private fun queryGalleryPictures(limit: Int): List<SimpleGalleryResource> {
        val resolver = getApplication<Application>().contentResolver
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // A SecurityException, as when media permission is missing, and a null cursor both give an
        // empty list.
        val cursor = try {
            resolver.query(uri, arrayOf(MediaStore.Images.Media._ID), null, null, "${MediaStore.Images.Media.DATE_ADDED} DESC")
        } catch (e: SecurityException) {
            null
        } ?: return emptyList()
        return cursor.use {
            // Ids are read lazily, and reading stops after limit rows. Each id becomes a content
            // URI under the images collection, marked VALID_FILE without any check. use closes the
            // cursor.
            generateSequence { if (it.moveToNext()) it.getLong(0) else null }.take(limit)
                .map { id -> Picture(ContentUris.withAppendedId(uri, id), "", MediaValidationResultType.VALID_FILE) }
                .toList()
        }
    }

    // Effects: LUTs, masks, beauty, green screen

    fun getCheckableLutsData(): LiveData<List<CheckableArEffect>> {
        // Reloads the repository on every call and checks only the entry matching the applied LUT.
        checkableLutsData.value = colorEffectRepository.load(getApplication())
            .map { CheckableArEffect(it, it.id == appliedLut?.id, false) }
        return checkableLutsData
    }

    fun prepareMaskEffects() {
        // Runs in viewModelScope and resumes on the main thread, so the result goes straight into
        // LiveData. A failure becomes an error toast with its cause wrapped.
        launchCoroutine {
            when (val result = arEffectsRepository.getEffects()) {
                is EffectsLoadingResult.Success -> checkableMasksData.value =
                    result.data.map { CheckableArEffect(it, it.id == appliedMask?.id, false) }
                is EffectsLoadingResult.Error -> errorToastData.value = Event(Exception(result.exception))
            }
        }
    }

    fun getCheckableMasksData(): LiveData<List<CheckableArEffect>> = checkableMasksData

    fun setLastLutEffect(effect: CheckableArEffect) {
        lastLutEffect = effect
    }

    fun setLastMaskEffect(effect: CheckableArEffect) {
        lastMaskEffect = effect
    }

    fun toggleLastLutEffect(effect: CheckableArEffect) {
        lastLutEffect = effect
        // Checks follow the applied LUT, not the one passed: with LUT 7 applied and 9 passed, 7
        // stays checked until 9 is applied.
        checkableLutsData.value = checkableLutsData.value?.map { it.copy(checked = it.arEffect.id == appliedLut?.id) }
    }

    fun toggleLastMaskEffect(effect: CheckableArEffect) {
        lastMaskEffect = effect
        // As with LUTs, checks mirror the applied mask rather than the one passed.
        checkableMasksData.value = checkableMasksData.value?.map { it.copy(checked = it.arEffect.id == appliedMask?.id) }
    }

    /** Downloads the effect, then applies it when it is still the last one chosen of its type. */
    fun downloadEffect(effect: CheckableArEffect) {
        launchCoroutine {
            when (val result = arEffectsRepository.getEffectData(effect.arEffect)) {
                is EffectsLoadingResult.Success -> {
                    val downloaded = result.data
                    // Any typeId other than LUT_TYPE_ID is treated as a mask.
                    val list = if (downloaded.typeId == LUT_TYPE_ID) checkableLutsData else checkableMasksData
                    // The matching entry is swapped for a fresh, unchecked entry built from the
                    // downloaded effect.
                    list.value = list.value?.map {
                        if (it.arEffect.id == downloaded.id) CheckableArEffect(downloaded, false, false) else it
                    }
                    val last = if (downloaded.typeId == LUT_TYPE_ID) lastLutEffect else lastMaskEffect
                    // If the user chose A, then B while A was downloading, A's completion finds B
                    // as the last choice, and A is not applied.
                    if (last?.arEffect?.id == downloaded.id) {
                        if (downloaded.typeId == LUT_TYPE_ID) applyLutEffect(downloaded) else applyMaskEffect(downloaded)
                        // Toggling after applying makes the checks show the newly applied effect.
                        if (downloaded.typeId == LUT_TYPE_ID) toggleLastLutEffect(effect) else toggleLastMaskEffect(effect)
                    }
                }
                is EffectsLoadingResult.Error -> {
                    // The flag is cleared on the object passed in, not on a copy in the list.
                    effect.downloading = false
                    errorToastData.value = Event(Exception(result.exception))
                }
            }
        }
    }

    fun applyLutEffect(effect: ArEffect) {
        appliedLut = effect
        // The player gets a file-system path parsed from the effect's URI string. Without a player
        // only the state changes, and lutEffectAppliedData still turns true.
        effectPlayer?.invokeAction("setLut('${Uri.parse(effect.uri).path}')")
        lutEffectAppliedData.value = true
    }

    fun applyLutEffectIntensity(intensity: Float) {
        // The float is written straight into the script call, for example setLutIntensity(0.5).
        effectPlayer?.invokeAction("setLutIntensity($intensity)")
    }

    fun cancelLut() {
        appliedLut = null
        effectPlayer?.invokeAction("setLut('')")
        lutEffectAppliedData.value = false
        // Every entry is unchecked, whatever was checked before.
        checkableLutsData.value = checkableLutsData.value?.map { it.copy(checked = false) }
    }

    /** Loads the mask into the camera's effect player; the action provider says what it needs. */
    fun applyMaskEffect(effect: ArEffect) {
        // Without a player nothing is recorded as applied and no state changes.
        val player = effectPlayer ?: return
        // A URI without a path falls back to the raw string.
        val path = Uri.parse(effect.uri).path ?: effect.uri
        appliedMask = effect
        player.loadEffect(path)
        // The action provider is chosen from the loaded effect's info, and its type alone decides
        // the green screen flag below.
        arEffectActionProvider.value = actionDataManager.createProvider(player.getArEffectInfo(path))
        maskEffectAppliedData.value = true
        greenScreenAppliedData.value = arEffectActionProvider.value is GreenScreenActionDataProvider
    }

    fun cancelMask() {
        // With no mask applied this is a no-op, so the action data manager is released here only
        // when a mask was loaded.
        if (appliedMask == null) return
        appliedMask = null
        effectPlayer?.unloadEffect()
        actionDataManager.release()
        maskEffectAppliedData.value = false
        greenScreenAppliedData.value = false
        checkableMasksData.value = checkableMasksData.value?.map { it.copy(checked = false) }
    }

    /**
     * Null until a player exists.
     */
    fun getMaskTouchListener(): View.OnTouchListener? = effectPlayer?.getOnTouchListener()

    fun getArEffectActionProvider(): LiveData<EffectPlayerActionDataProvider> = arEffectActionProvider

    /** Green screen shows the backgrounds to choose from once its effect is active. */
    fun onEffectActivated(imageLoader: ImageLoader) {
        // Only a green screen provider reloads the background list; other effects do nothing here.
        if (arEffectActionProvider.value is GreenScreenActionDataProvider) requestGreenScreenResources()
    }

    fun dispatchExternalAnalyticsMaskEvent(event: String, title: String) {
        // With no dispatcher bound nothing is sent. The payload is a JSON object with event and
        // title keys.
        analyticsDispatcher?.dispatch { JSONObject().put("event", event).put("title", title) }
    }

    fun getBeautificationAppliedData(): LiveData<Event<Boolean>> = beautificationAppliedData

    /** Turns beauty on at the seek bar's [progress] (percent), or off. */
    fun handleBeautification(progress: Int) {
        // Each call flips the applied state, whatever progress is: the first call with 60 turns
        // beauty on at 0.6, and the next turns it off. The player is not told here;
        // handleBeautyMask sends the value.
        val applied = beautificationAppliedData.value?.peekContent() != true
        beautyIntensity = progress / 100f
        beautificationAppliedData.value = Event(applied)
    }

    fun handleBeautyMask(applied: Boolean) {
        // Off sends 0; on sends the stored intensity.
        effectPlayer?.invokeAction("setBeauty(${if (applied) beautyIntensity else 0f})")
    }

    fun applyBeautyIntensity(intensity: Float) {
        beautyIntensity = intensity
        handleBeautyMask(true)
    }

    fun restoreBeautyIntensity() {
        // peekContent keeps the event unconsumed, and nothing is sent while beauty is off.
        if (beautificationAppliedData.value?.peekContent() == true) handleBeautyMask(true)
    }

    /**
     * Applies the green screen mask found among the stored effects, when the licence allows
     * background separation and the mask is there.
     */
    fun handleGreenScreen() {
        // The effect lives in a Background folder under the effects directory the Koin module
        // passes in. Its id is the name's String hashCode, which stays the same across runs.
        val dir = File(storageEffectsDir, GREEN_SCREEN_EFFECT)
        val effect = ArEffect(GREEN_SCREEN_EFFECT.hashCode(), GREEN_SCREEN_EFFECT, Uri.fromFile(dir).toString(), null, null, true, MASK_TYPE_ID)
        // The action data manager decides availability. A missing effect becomes a
        // MaskNotFoundException toast instead of a load.
        if (actionDataManager.isEffectAvailable(effect)) {
            applyMaskEffect(effect)
        } else {
            errorToastData.value = Event(MaskNotFoundException(GREEN_SCREEN_EFFECT))
        }
    }

    fun getGreenScreenAppliedData(): LiveData<Boolean> = greenScreenAppliedData

    fun getGalleryThumbs(): LiveData<List<CheckableSimpleGalleryResource>> = galleryThumbs

    /** The backgrounds: pictures the user added, then the gallery's recent ones. */
    fun requestGreenScreenResources() {
        // Entries already validated stay in front, whether the user added them or they were
        // validated from the gallery. distinctBy keeps the first copy, so validated [A] and recent
        // [B, A, C] give [A, B, C].
        val added = checkableThumbsHolder.resources.filter { it.sourceUri in checkableThumbsHolder.validated }
        checkableThumbsHolder.resources = (added + queryGalleryPictures(GALLERY_THUMBS_LIMIT)).distinctBy { it.sourceUri }
        // checkedUri is kept, so if its picture dropped off the list, nothing shows as checked.
        galleryThumbs.value = checkableThumbsHolder.checkable()
    }

    /** A background picked from the gallery joins the list, checked and applied. */
    fun addGreenScreenMediaResource(uri: Uri, imageLoader: ImageLoader) {
        // Validation runs synchronously on the calling thread. The picture moves to the front: [B,
        // A, C] with A added gives [A, B, C].
        val resource = Picture(uri, "", galleryValidator.validate(uri))
        checkableThumbsHolder.resources = listOf(resource) + checkableThumbsHolder.resources.filter { it.sourceUri != uri }
        checkableThumbsHolder.validated.add(uri)
        applySelectedBackground(resource, imageLoader)
    }

    fun toggleGreenScreenResource(resource: SimpleGalleryResource, imageLoader: ImageLoader) {
        // Tapping the checked background unchecks it and refreshes the list; tapping any other
        // applies it.
        if (checkableThumbsHolder.checkedUri == resource.sourceUri) {
            checkableThumbsHolder.checkedUri = null
            effectPlayer?.invokeAction("setBackgroundTexture('')")
            galleryThumbs.value = checkableThumbsHolder.checkable()
        } else {
            applySelectedBackground(resource, imageLoader)
        }
    }

    /** Hands the picture to the green screen effect; its videos are not supported. */
    fun applySelectedBackground(resource: SimpleGalleryResource, imageLoader: ImageLoader) {
        // Without an active green screen provider this returns silently, with no toast.
        val provider = arEffectActionProvider.value as? GreenScreenActionDataProvider ?: return
        if (resource is Video) {
            errorToastData.value = Event(BgEffectVideoException())
            return
        }
        val prepared = provider.prepareBackground(resource.sourceUri)
        // Uri.EMPTY from prepareBackground marks a failure: the toast is shown and the previous
        // check stays.
        if (prepared == Uri.EMPTY) {
            errorToastData.value = Event(IOException("Cannot read ${resource.sourceUri}"))
            return
        }
        // The check moves only after a successful preparation.
        checkableThumbsHolder.checkedUri = resource.sourceUri
        effectPlayer?.invokeAction("setBackgroundTexture('${prepared.path}')")
        galleryThumbs.value = checkableThumbsHolder.checkable()
    }

    internal suspend fun validateGalleryResourcesCoroutine(resources: List<SimpleGalleryResource>, imageLoader: ImageLoader) {
        // Validation runs on the IO dispatcher; withContext then resumes on the caller's
        // dispatcher for the updates below. Duplicate URIs collapse into one map entry.
        val results = withContext(Dispatchers.IO) { resources.associate { it.sourceUri to galleryValidator.validate(it.sourceUri) } }
        // Every URI passed counts as validated, whatever its result type.
        checkableThumbsHolder.validated.addAll(results.keys)
        // resources is read again after the IO step. Entries added meanwhile are kept, and those
        // matching a result get the new type.
        checkableThumbsHolder.resources = checkableThumbsHolder.resources.map { resource ->
            val type = results[resource.sourceUri] ?: return@map resource
            when (resource) {
                is Picture -> resource.copy(validationResultType = type)
                is Video -> resource.copy(validationResultType = type)
            }
        }
        galleryThumbs.value = checkableThumbsHolder.checkable()
    }

    // PiP

    fun selectPipSettings(settings: PipLayoutSettings) {
        // pipLayout is what handlePipAction sends, so a layout must be chosen before its actions
        // take effect.
        pipLayout = settings
        effectPlayer?.invokeAction("setPipLayout('${settings.name}')")
        // Exactly one entry is checked: the chosen one.
        pipLayoutSettingsData.value = PipLayoutSettings.values().map { CheckableData(it, it == settings) }
    }

    /** The actions change the current layout's look; the preview shows it through the effect. */
    fun handlePipAction(action: PipLayoutAction) {
        // Sends both names, for example setPipAction('FLOATING', 'ROUND'). The action is not
        // checked against pipLayout.availableActions here.
        effectPlayer?.invokeAction("setPipAction('${pipLayout.name}', '${action.name}')")
        debugMessageInfoData.value = "PiP ${pipLayout.name}: ${action.name}"
    }

    // Session

    fun getCurrentSessionData(): LiveData<Event<com.fenriro.sdk.core.data.session.Session>> = currentSessionData

    fun getClearSessionData(): LiveData<Event<Unit>> = clearSessionData

    /** Deletes the session's files and tells the screen once done. */
    fun clearLastSession() {
        // Recording stops first, so the ticker ends before the files are removed. The timeline is
        // not cleared here.
        stopVideoRecording()
        newRecordedVideos.clear()
        cameraSessionHelper.clear()
        clearSessionData.value = Event(Unit)
    }

    internal fun launchCoroutine(block: suspend CoroutineScope.() -> Unit) {
        // viewModelScope is cancelled when the view model is cleared, so coroutines started here
        // stop with it.
        viewModelScope.launch(block = block)
    }

    // Data for the screen

    fun getTakePhotoAlertReason(): LiveData<Event<Exception>> = takePhotoAlertReason
    fun getErrorToastData(): LiveData<Event<Exception>> = errorToastData
    fun getShowPipHeadphonesAlertData(): LiveData<Event<Boolean>> = showPipHeadphonesAlertData
    fun getCameraRecordingFinishedData(): LiveData<Event<List<Duration>>> = cameraRecordingFinishedData
    fun getRecordingWithoutMaskError(): LiveData<Event<Unit>> = recordingWithoutMaskError
    fun getRenderFpsData(): LiveData<Int> = renderFpsData
    fun getVideoTimeIntervalValue(): LiveData<Long> = videoTimeIntervalValue
    fun getCameraFpsData(): LiveData<Int> = cameraFpsData
    fun getDebugMessageInfoData(): LiveData<String> = debugMessageInfoData
    fun getCaptureInfoData(): LiveData<Pair<Int, Int>> = captureInfoData
    fun getVideoRecordingChangedData(): LiveData<Boolean> = videoRecordingChangedData
    fun getVideoRecordingLengthData(): LiveData<Int> = videoRecordingLengthData
    fun getRecordingLengthLimitReached(): LiveData<Event<Unit>> = recordingLengthLimitReached
    fun getKeepScreenOnData(): LiveData<Event<Boolean>> = keepScreenOnData
    fun getCameraError(): LiveData<Event<Exception>> = cameraError
    fun getCameraOpening(): LiveData<Boolean> = cameraOpening
    fun getBackgroundColor(): LiveData<Int> = backgroundColor
    fun getMaskEffectAppliedData(): LiveData<Boolean> = maskEffectAppliedData
    fun getLutEffectAppliedData(): LiveData<Boolean> = lutEffectAppliedData
    fun getFinishedVideoRecord(): LiveData<Event<Unit>> = finishedVideoRecord
    fun getGeneratedVideoData(): LiveData<Event<VideoDetails?>> = generatedVideoData
    fun getTakenPhotoData(): LiveData<Event<Bitmap>> = takenPhotoData

    private fun countFps() {
        val now = SystemClock.uptimeMillis()
        // Counts frames over windows of at least one second, so a steady 30 frames a second
        // reports about 30.
        frameCount++
        if (now - fpsWindowStartMs >= 1000) {
            // Camera and render fps get the same count.
            cameraFpsData.value = frameCount
            renderFpsData.value = frameCount
            frameCount = 0
            fpsWindowStartMs = now
        }
    }

    override fun onCleared() {
        // destroyCamera runs first. The manager is released even if cancelMask already released
        // it.
        destroyCamera()
        actionDataManager.release()
        super.onCleared()
    }

    private companion object {
        /**
         * Key that tryRecordVideo reads from the extras Bundle.
         */
        const val ENABLE_RECORDING_WITHOUT_MASK = "ENABLE_RECORDING_WITHOUT_MASK"
        /**
         * Used both as the folder name and as the effect name of the green screen mask.
         */
        const val GREEN_SCREEN_EFFECT = "Background"
        /**
         * Compared with an effect's typeId: LUT_TYPE_ID selects the LUT path, and MASK_TYPE_ID is
         * given to the green screen effect.
         */
        const val LUT_TYPE_ID = 1000
        const val MASK_TYPE_ID = 1001
        /**
         * 33 ms between ticker runs, about 30 a second.
         */
        const val TICK_MS = 33L
        const val JPEG_QUALITY = 90
        const val GALLERY_THUMBS_LIMIT = 30
        /**
         * 10 × 1024 × 1024 = 10485760 bytes.
         */
        const val MIN_FREE_SPACE_BYTES = 10L * 1024 * 1024
    }
}
