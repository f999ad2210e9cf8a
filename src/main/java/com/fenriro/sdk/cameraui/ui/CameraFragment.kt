/*
 * Runs a camera screen that records video chunks or takes photos, with effects, music, a timer,
 * picture-in-picture and green-screen backgrounds. Overlay buttons, gestures and effect-list
 * callbacks call into the shared CameraViewModel, and the model's LiveData streams are observed
 * back onto the overlay view. The lifecycle sets the order of work: onAttach resolves the host
 * callbacks and registers back handling, onCreate prepares the session, onViewCreated sets up the
 * surface, overlay and observers, onResume opens the camera or asks for permission, and onPause
 * closes it. Recorded chunks collect in the view model's timeline, which the fragment keeps in
 * step with the overlay's segment durations. The Next and back controls then hand that timeline to
 * a trimmer, an editor or a gallery session, or clear the session. Gallery, music and green-screen
 * picks go through permission checks, and the openGalleryMode field carries the pending purpose
 * across those requests.
 */
package com.fenriro.sdk.cameraui.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.TooltipCompat
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.net.toFile
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.android.sdk.camera.Facing
import com.fenriro.sdk.arcloud.data.source.EffectNotFoundException
import com.fenriro.sdk.arcloud.data.source.EffectsServerException
import com.fenriro.sdk.arcloud.data.source.MaskNotFoundException
import com.fenriro.sdk.arcloud.data.source.NotEnoughDiskSpaceException
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.ext.UnpackFileException
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.data.CameraExposureAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraTimerAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraTimerUpdateProvider
import com.fenriro.sdk.cameraui.data.OnTimerButtonActionHandler
import com.fenriro.sdk.cameraui.data.PipConfig
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.cameraui.domain.BgEffectVideoException
import com.fenriro.sdk.cameraui.domain.CameraAlertType
import com.fenriro.sdk.cameraui.domain.ResetChangesAlert
import com.fenriro.sdk.cameraui.domain.TakePhotoNoSpaceException
import com.fenriro.sdk.cameraui.domain.TakePhotoNoTimeException
import com.fenriro.sdk.cameraui.session.CameraSessionType
import com.fenriro.sdk.cameraui.ui.alert.CameraResetGallerySessionDialogFragment
import com.fenriro.sdk.cameraui.ui.alert.ResetAlertType
import com.fenriro.sdk.cameraui.ui.pip.PipSettingsDialog
import com.fenriro.sdk.cameraui.ui.widget.CameraGesturesView
import com.fenriro.sdk.cameraui.ui.widget.CameraOverlayView
import com.fenriro.sdk.cameraui.ui.widget.TimeLineRecorderView
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.data.OnGalleryResultHandler
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.data.session.Session
import com.fenriro.sdk.core.domain.ActionHandler
import com.fenriro.sdk.core.domain.EffectPlayerActionDataProvider
import com.fenriro.sdk.core.domain.GreenScreenActionDataProvider
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.MediaNavigationProcessor
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.ScannerActionDataProvider
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.domain.handleOneActionPerInterval
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.doOnTabSelected
import com.fenriro.sdk.core.ext.getDescription
import com.fenriro.sdk.core.ext.isFileUrl
import com.fenriro.sdk.core.ext.isNetworkUnavailableError
import com.fenriro.sdk.core.ext.supportsEditorV2
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams
import com.fenriro.sdk.core.ui.ActiveAudioTrackObserver
import com.fenriro.sdk.core.ui.CameraPermissionRequestConsumer
import com.fenriro.sdk.core.ui.CameraPermissionRequestHandler
import com.fenriro.sdk.core.ui.CheckableArEffectsAdapter
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.GalleryPermissionRequestConsumer
import com.fenriro.sdk.core.ui.GalleryPermissionRequestHandler
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.getPermissionsAllMediaStorage
import com.fenriro.sdk.core.ui.ext.getPermissionsForCamera
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.permissionsGranted
import com.fenriro.sdk.core.ui.ext.showSnackbar
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.MessageFormat
import java.util.concurrent.TimeUnit

/**
 * Implements the music, timer, audio-track, permission, reset-gallery dialog and green-screen
 * dialog callbacks so that child dialogs and the host activity can route their results back here;
 * almost every action is forwarded to cameraViewModel, and the UI changes only when its LiveData
 * emits.
 */
class CameraFragment :
    SdkBaseFragment(R.layout.fragment_camera),
    OnMusicTrackHandler,
    OnTimerButtonActionHandler,
    ActiveAudioTrackObserver,
    GalleryPermissionRequestConsumer,
    CameraPermissionRequestConsumer,
    CameraResetGallerySessionDialogFragment.Callback,
    GreenScreenDialog.Callback {

    /**
     * The view binding is valid only while the fragment's view exists, so every use of binding
     * must happen between onViewCreated and onDestroyView.
     */
    val binding by viewBinding(FragmentCameraBinding::bind)

    /**
     * Resolved lazily on first use with the activity's base context, so the first access must
     * happen while an activity is attached.
     */
    private val imageLoader by inject<ImageLoader> { parametersOf(requireActivity().baseContext) }

    /**
     * Three DurationFormatter instances are told apart only by their Koin qualifier names, which
     * must match the names used in the module definitions; each one is handed to a different part
     * of the overlay.
     */
    private val timelineDurationFormatter by inject<DurationFormatter>(named("cameraTimelineDurationFormatter"))
    private val durationFormatter by inject<DurationFormatter>(named("galleryDurationFormatter"))
    internal val videoTimeIntervalFormatter by inject<DurationFormatter>(named("videoTimeIntervalFormatter"))
    /**
     * Consulted by shouldGoToTrimmer with the current media list; its boolean result decides
     * whether moveNextScreen runs its trimmer and editor branch.
     */
    private val navigationToTrimHandler by inject<MediaNavigationProcessor>()

    /**
     * Insets go to every direct child of the parent layout except the full-bleed surface, the
     * overlay container and the wait dialog; the timeline recorder view nested inside the overlay
     * is appended so it still gets insets.
     */
    override val viewsToApplyInsets: Sequence<View>
        get() = binding.cameraParentView.children.filter {
            it != binding.surfaceView && it != binding.cameraOverlayView && it != binding.cameraWaitDialog
        } + binding.cameraOverlayView.cameraOverlayBinding.cameraOverlayTimeLineRecorderView

    /**
     * Only the top system inset is copied into the view model's screen size params; copy keeps
     * every other field of the current value.
     */
    override val onApplyInsets: (WindowInsets) -> Unit = {
        val screenSizeParams = cameraViewModel.getScreenSizeParams()
        cameraViewModel.setScreenSizeParams(screenSizeParams.copy(systemWindowInsetTop = it.systemWindowInsetTop))
    }

    /**
     * Set by defineTimelineMode and read by initOverlay and setTimeLineMode; reading it first
     * throws UninitializedPropertyAccessException, which is why onViewCreated calls
     * defineTimelineMode before initOverlay.
     */
    private lateinit var timeLineMode: TimeLineRecorderView.TimeLineMode

    /**
     * Both host callbacks are assigned in onAttach and cleared in onDetach; every use goes through
     * a safe call, so events are dropped when no host implements the interface.
     */
    private var actionCallback: OnActionCallback? = null
    private var galleryResultHandler: OnGalleryResultHandler? = null

    /**
     * Set from the active effect's usesTouches flag; together with isMasksVisible it decides
     * whether a single tap goes to the mask touch listener or triggers exposure metering.
     */
    private var touchableEffectApplied = false
    private var isMasksVisible = false
    /**
     * Holds the gallery purpose across the asynchronous permission request and the gallery result,
     * so onGalleryPermissionsGranted and the result callback know which flow to resume.
     */
    private var openGalleryMode: OpenGalleryMode = OpenGalleryMode.NORMAL

    /**
     * Its view is added to the layout in onResume, removed in onPause, and moved to the tap point
     * by playExposureAnimation.
     */
    private val animationExposureProvider by inject<CameraExposureAnimationProvider>()

    /**
     * Bridge from the overlay widget to the view model; the duration limits the overlay asks for
     * are read from the model each time, not cached.
     */
    private val overlayViewCallback = object : CameraOverlayView.OnActionCallback {

        override fun getMaxDurationMs(): Long = cameraViewModel.getMaxRecordedTotalVideoDurationsMs()

        override fun getMinChunkDurationMs(): Long = cameraViewModel.getMinRecordedChunkVideoDurationMs()

        override fun getAvailableDurationMs() = cameraViewModel.getAvailableDurationMs()

        // A failure to start recording is only logged, and nothing is rethrown to the overlay.
        override fun onStartRecording() {
            try {
                cameraViewModel.startVideoRecording()
            } catch (ioe: IOException) {
                SdkLogger.warning(CameraFragment::class.java.simpleName, "Cannot record video", ioe)
            }
        }

        // Next is offered only once the recording timeline reports itself prepared; moveNextScreen
        // uses the same check.
        override fun isNextAvailable() = cameraViewModel.getVideoRecordingTimeline().isPrepared()

        // After changing the recording speed, the view model is returned to its reset state
        // through resetState.
        override fun onSpeedChanged(cameraSpeed: CameraSpeed) {
            cameraViewModel.setSpeed(cameraSpeed.speed)
            resetState()
        }

        // Photo requests that arrive after onPause are ignored, because the camera is closed
        // there.
        override fun onTakePhoto() {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                cameraViewModel.takePhoto()
            }
        }

        override fun onApplySelectedBackground(galleryResource: SimpleGalleryResource) {
            cameraViewModel.applySelectedBackground(galleryResource, imageLoader)
        }

        override fun onZoomChangedCallback(zoom: Int) {
            cameraViewModel.applyZoom(zoom)
        }

        override fun onVideoRecordingClick() = cameraViewModel.tryRecordVideo()

        override fun onPhotoCapturingClick() = cameraViewModel.tryTakePhoto()

        override fun onLutIntensityChanged(intensity: Float) {
            cameraViewModel.applyLutEffectIntensity(intensity)
        }

        // When the countdown ends, the view model moves to the RecordingVideo state rather than
        // starting recording from here.
        override fun onFinishVideoCountdown() {
            cameraViewModel.handleState(CameraViewState.RecordingVideo())
        }

        override fun onBeautyIntensityChanged(intensity: Float) {
            cameraViewModel.applyBeautyIntensity(intensity)
        }
    }

    // Effect type ids: 1000 - color (LUT) effects, 1001 - masks
    private val checkedEffectActionCallback = object : CheckableArEffectsAdapter.ActionCallback {
        // Tapping an unchecked item applies it and tapping a checked one cancels the current
        // effect; the last effect of that type is toggled afterwards either way. For example,
        // tapping an unchecked mask with typeId 1001 calls applyMaskEffect, sends "mask_applied"
        // when its name is non-empty, and then calls toggleLastMaskEffect.
        override fun onEffectSelected(checkableEffect: CheckableArEffect) {
            val effectTitle = checkableEffect.arEffect.name
            if (!checkableEffect.checked) {
                onEffectSelected(checkableEffect.arEffect)

                // Send external analytics event
                if (effectTitle.isNotEmpty() && checkableEffect.arEffect.typeId == 1001) {
                    cameraViewModel.dispatchExternalAnalyticsMaskEvent("mask_applied", effectTitle)
                }
            } else {
                // onCancelEffect picks what to cancel from the overlay's current effect type, not
                // from the tapped item.
                onCancelEffect()
                // Send external analytics event
                if (checkableEffect.arEffect.typeId == 1001) {
                    cameraViewModel.dispatchExternalAnalyticsMaskEvent("mask_canceled", effectTitle)
                }
            }
            // Any type other than the two shown leaves the remembered last effect unchanged.
            when (checkableEffect.arEffect.typeId) {
                1000 -> cameraViewModel.toggleLastLutEffect(checkableEffect)
                1001 -> cameraViewModel.toggleLastMaskEffect(checkableEffect)
                else -> {}
            }
        }

        // Marks the item as downloading, cancels any applied mask whatever the item's type,
        // remembers the item as the last effect of its type, and only then starts the download.
        override fun onStartDownloading(
            checkableEffect: CheckableArEffect,
            position: Int
        ) {
            checkableEffect.downloading = true

            cameraViewModel.cancelMask()
            when (checkableEffect.arEffect.typeId) {
                1000 -> cameraViewModel.setLastLutEffect(checkableEffect)
                1001 -> cameraViewModel.setLastMaskEffect(checkableEffect)
            }

            cameraViewModel.downloadEffect(checkableEffect)
        }

        override fun onCancelDownloading(checkableEffect: CheckableArEffect) {}
    }

    /**
     * Gesture events from the overlay: pinch zoom, single tap and double tap.
     */
    private val cameraGestureCallback = object : CameraGesturesView.CameraGestureCallback {
        override fun onZoomChangedCallback(zoom: Int) {
            cameraViewModel.applyZoom(zoom)
        }

        override fun onSingleTapConfirmed(
            event: MotionEvent,
            xPosition: Float,
            yPosition: Float
        ) {
            // Taps that arrive while the fragment is not resumed are dropped.
            if (!isResumed) {
                return
            }

            // While the mask list is open or a touch-driven effect is active, the raw MotionEvent
            // goes to the effect's touch listener with the surface view as target; a null listener
            // drops the tap. Otherwise the tap plays the exposure animation and meters exposure at
            // that point, with the surface size passed along so the point can be related to the
            // preview.
            if (isMasksVisible || touchableEffectApplied) {
                val onTouchListener = cameraViewModel.getMaskTouchListener()
                onTouchListener?.onTouch(binding.surfaceView, event)
            } else {
                playExposureAnimation(xPosition, yPosition)
                cameraViewModel.applyExposureAtPoint(
                    xPosition,
                    yPosition,
                    binding.surfaceView.width,
                    binding.surfaceView.height
                )
            }
        }

        // Double tap switches the camera only when the config allows it, and it goes through the
        // switch button's own click handling instead of calling the view model directly.
        override fun onSwitchFacing() {
            if (cameraViewModel.getCameraConfig().switchFacingOnDoubleTap) {
                binding.cameraOverlayView.cameraOverlayBinding.cameraOverlaySwitchBtn.performClick()
            }
        }
    }

    /**
     * Exposure taps are turned off on the overlay while the mask list is visible, so the two tap
     * uses do not overlap.
     */
    private fun setMasksVisible(isVisible: Boolean) {
        isMasksVisible = isVisible
        binding.cameraOverlayView.enableExposure(isVisible.not())
    }

    /**
     * Returns null whenever the green-screen dialog is not currently added under this tag.
     */
    private fun getGreenScreenDialog(): GreenScreenDialog? {
        return childFragmentManager.findFragmentByTag("GreenScreenDialog") as? GreenScreenDialog
    }

    /**
     * Stores the mode first and turns the flashlight off. A RequestUi result launches the intent,
     * and its callback passes the selected list, or an empty list for null, to the host. A Content
     * result is delivered at once, and content that is not a List<Uri> becomes an empty list. A
     * null result is only logged. The mode given to the handler is read from the field when the
     * result arrives.
     */
    private fun openGallery(mode: OpenGalleryMode) {
        SdkLogger.debug(TAG, "openGallery = $mode")
        openGalleryMode = mode
        cameraViewModel.setEnableFlashlight(false)
        val result = cameraViewModel.requestMediaData(requireContext(), mode, argsBundle.supportsEditorV2())
        when (result) {
            is ContentFeatureProvider.Result.RequestUi -> {
                cameraViewModel.handleMediaData(WeakReference(this), result.intent) {
                    galleryResultHandler?.handleGalleryResult(openGalleryMode, it ?: emptyList())
                }
            }
            is ContentFeatureProvider.Result.Content<*> -> {
                galleryResultHandler?.handleGalleryResult(openGalleryMode, result.content as? List<Uri> ?: emptyList())
            }
            null -> SdkLogger.warning(TAG, "Unhandled state - null")
        }
    }

    /**
     * With a single-record config, the blurred wait dialog is shown before moving on;
     * moveNextScreen or the Normal state hides it again.
     */
    private fun goNext() {
        if (cameraViewModel.getCameraConfig().supportsMultiRecords.not()) {
            binding.cameraWaitDialog.apply {
                isVisible = true
                showBlurredBackground()
            }
        }
        cameraViewModel.setEnableFlashlight(false)
        moveNextScreen()
    }

    private fun stopRecording() {
        cameraViewModel.stopVideoRecording()
    }

    /**
     * The dialog is told a resource was picked before the view model adds it as a green-screen
     * resource.
     */
    fun addGreenScreenMediaResource(uri: Uri) {
        getGreenScreenDialog()?.onResourceSelectedInGallery()
        cameraViewModel.addGreenScreenMediaResource(uri, imageLoader)
    }

    /**
     * Resumes whichever flow asked for permission. The three gallery modes reopen the gallery only
     * when permission was granted. GREEN_SCREEN_REQUEST notifies the dialog whether or not it was
     * granted. The trimmer and editing modes are only logged.
     */
    override fun onGalleryPermissionsGranted(granted: Boolean) {
        SdkLogger.debug(TAG, "onGalleryPermissionsGranted = $openGalleryMode, granted = $granted")
        if (granted) {
            cameraViewModel.onGalleryPermissionsGranted()
        }
        when (openGalleryMode) {
            OpenGalleryMode.NORMAL,
            OpenGalleryMode.AUTOCUT,
            OpenGalleryMode.GREEN_SCREEN -> {
                if (granted) {
                    openGallery(openGalleryMode)
                }
            }
            OpenGalleryMode.GREEN_SCREEN_REQUEST -> {
                getGreenScreenDialog()?.onPermissionChanged()
            }
            OpenGalleryMode.ADD_TO_TRIMMER,
            OpenGalleryMode.ADD_TO_VIDEO_EDITING -> {
                SdkLogger.warning(TAG, "Unhandled state - $openGalleryMode")
            }
        }
    }

    /**
     * A denial does nothing here. On grant, media storage permission is checked separately:
     * without it the gallery icon is shown empty, and openCamera receives that flag.
     */
    override fun onCameraPermissionsGranted(granted: Boolean) {
        if (granted) {
            val allGranted =
                requireActivity().permissionsGranted(permissions = getPermissionsAllMediaStorage())
            if (!allGranted) {
                binding.cameraOverlayView.prepareEmptyGalleryIcon()
            }
            cameraViewModel.openCamera(allGranted)
        }
    }

    /**
     * A track whose localUri is a readable file URL is validated directly. A non-file or
     * unreadable URI is kept only if media storage permission is granted, and otherwise the track
     * is cleared. Validation uses the minimum chunk duration; any result other than ACCEPTABLE
     * shows its description, if there is one, and keeps the previous track. A null track clears
     * the current one.
     */
    override fun handleMusicTrack(trackData: TrackData?) {
        val fileCanBeRead = trackData?.localUri?.let {
            it.isFileUrl() && it.toFile().canRead()
        } ?: false

        if (trackData != null) {
            if (!fileCanBeRead) {
                // check if we have media storage access
                val allGranted =
                    requireActivity().permissionsGranted(permissions = getPermissionsAllMediaStorage())
                if (allGranted.not()) {
                    cameraViewModel.clearMusicTrack()
                    return
                }
            }

            val result = cameraViewModel.getTrackDataValidator()
                .validateByUri(trackData.localUri, cameraViewModel.getMinRecordedChunkVideoDurationMs())
            if (result != TrackDataValidationResult.ACCEPTABLE) {
                result.getDescription(requireContext())?.let { message ->
                    binding.cameraParentView.showSnackbar(message)
                }
                return
            }
            cameraViewModel.setActiveAudioTrack(trackData)
        } else {
            cameraViewModel.clearMusicTrack()
        }
    }

    /**
     * Removes the last segment from both the overlay and the timeline, then deletes its recording.
     * An empty timeline throws IllegalStateException, so callers must make sure at least one
     * record exists.
     */
    internal fun deleteLastRecord() {
        binding.cameraOverlayView.deleteLast()
        val last = cameraViewModel.getVideoRecordingTimeline().removeLast()
            ?: throw IllegalStateException("Last record must exist!")

        cameraViewModel.deleteRecording(last)
        onVideoListChange()
    }

    /**
     * A parent fragment implementing the interface is preferred over the host context. A missing
     * implementation is logged and leaves the field null rather than failing.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val hostContext = getContext()
        actionCallback = if (parentFragment is OnActionCallback) {
            (parentFragment as OnActionCallback)
        } else if (hostContext is OnActionCallback) {
            hostContext
        } else if (hostContext == null) {
            SdkLogger.error(javaClass.simpleName, "Fragment not attached to host")
            null
        } else {
            SdkLogger.error(javaClass.simpleName, "Can not get ${OnActionCallback::class.java.simpleName} callback")
            null
        }

        galleryResultHandler = if (parentFragment is OnGalleryResultHandler) {
            (parentFragment as OnGalleryResultHandler)
        } else if (hostContext is OnGalleryResultHandler) {
            hostContext
        } else if (hostContext == null) {
            SdkLogger.error(javaClass.simpleName, "Fragment not attached to host")
            null
        } else {
            SdkLogger.error(
                javaClass.simpleName,
                "Can not get ${OnGalleryResultHandler::class.java.simpleName} callback"
            )
            null
        }

        // The back callback is registered with this fragment as lifecycle owner, so the dispatcher
        // removes it when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    /**
     * A gallery session resets the camera settings here and restores them in onDestroyView; other
     * sessions hand the view model a weak reference to this fragment. The session type is applied
     * before previously recorded videos are loaded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SdkLogger.debug(TAG, "CameraFragment - onCreate")
        if (sessionType == CameraSessionType.GALLERY_SESSION) {
            cameraViewModel.resetCameraSettings()
        } else {
            cameraViewModel.onCreate(WeakReference<Fragment>(this))
        }

        cameraViewModel.setupSessionType(sessionType)
        cameraViewModel.setPreviouslyRecordedVideos()
    }

    /**
     * The timeline mode is defined first because initOverlay reads it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        SdkLogger.debug(TAG, "CameraFragment - onViewCreated")
        defineTimelineMode()

        with(binding) {
            // With aspect-fit preview, the surface's constraints are cloned and given a fixed 9:16
            // ratio, so the preview is letterboxed instead of filling the parent.
            if (cameraViewModel.getCameraConfig().supportsPreviewAspectFit) {
                val constraintSet = ConstraintSet().apply {
                    clone(cameraParentView)
                    setDimensionRatio(surfaceView.id, "9:16")
                }
                constraintSet.applyTo(cameraParentView)
            }

            // The camera is bound to the surface before the overlay and observers are set up, so
            // their first emissions reach a prepared camera.
            cameraViewModel.initCamera(surfaceView)
            initOverlay()

            cameraOverlayView.setCheckedEffectActionCallback(checkedEffectActionCallback)

            // Observers wrapped in eventObserver act once per event. The plain observers below
            // re-apply the latest value whenever the view is recreated.
            cameraViewModel.getLastGalleryResourceData().observe(viewLifecycleOwner, eventObserver {
                handleGalleryResourceResult(it)
            })
            cameraViewModel.getCurrentSessionData().observe(viewLifecycleOwner, eventObserver {
                updateSession(currentSession = it)
            })
            cameraViewModel.getTakePhotoAlertReason().observe(viewLifecycleOwner, eventObserver { reason ->
                cameraOverlayView.showError(getMessage(reason))
            })
            cameraViewModel.getActiveAudioTrack().observe(viewLifecycleOwner) {
                setCameraMusicTrack(it)
            }
            cameraViewModel.getErrorToastData().observe(viewLifecycleOwner, eventObserver { error ->
                cameraOverlayView.showError(getMessage(error))
            })

            // The headphones alert is shown only when the event's payload is true.
            cameraViewModel.getShowPipHeadphonesAlertData().observe(viewLifecycleOwner, eventObserver { warnAlert ->
                if (warnAlert) showWarnAlert(CameraAlertType.PIP_USE_HEADPHONES)
            })

            cameraViewModel.getCameraRecordingFinishedData().observe(viewLifecycleOwner, eventObserver {
                cameraOverlayView.setRecordedDurations(it)
            })

            // The mask-required alert is shown with no-op handlers on all three buttons, so it
            // only informs the user.
            cameraViewModel.getRecordingWithoutMaskError().observe(viewLifecycleOwner, eventObserver {
                cameraViewModel.getConfirmationDialogProvider()
                    .show(
                        WeakReference(context),
                        childFragmentManager,
                        CameraAlertType.USE_MASK_TO_RECORD_VIDEO,
                        false,
                        {},
                        {},
                        {}
                    )
            })

            // The nonNull wrapper keeps null values from reaching the overlay setters.
            cameraViewModel.getRenderFpsData().nonNull().observe(viewLifecycleOwner) {
                cameraOverlayView.setRenderFps(it)
            }
            cameraViewModel.getVideoTimeIntervalValue().nonNull().observe(viewLifecycleOwner) {
                cameraOverlayView.setVideoTimeInterval(it, videoTimeIntervalFormatter)
            }
            cameraViewModel.getCameraFpsData().nonNull().observe(viewLifecycleOwner) {
                cameraOverlayView.setCameraFps(it)
            }
            cameraViewModel.getDebugMessageInfoData().nonNull().observe(viewLifecycleOwner) {
                cameraOverlayView.setDebugMessage(it)
            }
            cameraViewModel.getCaptureInfoData().nonNull().observe(viewLifecycleOwner) {
                cameraOverlayView.setCaptureInfo(it)
            }
            cameraViewModel.getVideoRecordingChangedData().nonNull().observe(viewLifecycleOwner) {
                cameraOverlayView.setRecordingChanged(it)
            }
            // A length of 0 means nothing has been recorded yet, which re-enables mic interaction
            // in picture-in-picture. The remaining time is available minus recorded, so 60000 ms
            // available with 15000 recorded reports 45000 ms.
            cameraViewModel.getVideoRecordingLengthData().nonNull().observe(viewLifecycleOwner) { recordedLength ->
                handleMicInteractions(recordedLength == 0)
                SdkLogger.debug(TAG, "recordedLength: $recordedLength")
                cameraOverlayView.remainingTimeListener
                    .invoke(cameraViewModel.getAvailableDurationMs() - recordedLength)
                cameraOverlayView.setVideoRecordingProgress(recordedLength)
            }

            cameraViewModel.getCameraRecordMode().observe(
                viewLifecycleOwner,
                eventObserver {
                    cameraOverlayView.setRecordMode(it)
                }
            )

            // Each new effect provider first updates the tap routing and the camera facing, and
            // then the view model activates the effect.
            cameraViewModel.getArEffectActionProvider().nonNull()
                .observe(viewLifecycleOwner) { actionProvider ->
                    prepareUiForArEffect(actionProvider)
                    cameraViewModel.onEffectActivated(imageLoader)
                }

            // The dialog takes a list once shown: the answer to its first request waits till then.
            cameraViewModel.getGalleryThumbs().nonNull().observe(viewLifecycleOwner) {
                getGreenScreenDialog()?.let { dialog -> dialog.view?.post { dialog.setMediaResources(it) } }
            }

            cameraViewModel.getRecordingLengthLimitReached().observe(
                viewLifecycleOwner, eventObserver {
                    cameraOverlayView.showRecordingLengthLimit()
                }
            )

            cameraViewModel.getKeepScreenOnData().observe(
                viewLifecycleOwner, eventObserver {
                    actionCallback?.cameraKeepScreenOn(it)
                }
            )

            cameraViewModel.getCameraError().observe(
                viewLifecycleOwner, eventObserver {
                    cameraOverlayView.showCameraError(it)
                }
            )

            // State observers are registered before the restored track is applied below.
            handleStateChanges()

            // A restored session re-applies the track passed in the arguments through
            // handleMusicTrack, so it is checked for readability and validated again.
            when (sessionType) {
                CameraSessionType.RESTORED_SESSION -> {
                    val trackData: TrackData? = requireArguments().getParcelable(EXTRA_AUDIO_TRACK_DATA)
                    handleMusicTrack(trackData)
                }
                else -> {
                    // no-op
                }
            }

            // The speed control starts from the speed already stored in the view model.
            cameraOverlayView.setSpeed(CameraSpeed.fromSpeed(cameraViewModel.getVideoRecordingSpeedValue()))
            cameraOverlayView.setCameraGestureCallback(cameraGestureCallback)

            cameraViewModel.getCameraOpening().observe(viewLifecycleOwner) {
                actionCallback?.onCameraOpening(it)
            }

            cameraViewModel.getBackgroundColor().observe(viewLifecycleOwner) {
                cameraParentView.setBackgroundColor(it)
            }

            // The host is notified only after the overlay and all observers are in place.
            actionCallback?.onCameraOverlayReady()
        }
    }

    /**
     * Maps an exception to a user message; the checks run in order, so a network-unavailable error
     * wins over any type match below it. TakePhotoNoTimeException shows the maximum total duration
     * in seconds as a float, for example 60000 ms as 60.0. Null or unmatched exceptions fall back
     * to their message or the unknown-error string.
     */
    private fun getMessage(exception: Exception?): String = when {
        exception?.isNetworkUnavailableError() == true -> getString(com.fenriro.sdk.arcloud.R.string.exception_msg_network_unavailable)
        exception is UnpackFileException
                || exception is EffectNotFoundException -> getString(com.fenriro.sdk.arcloud.R.string.exception_msg_mask_is_not_found)
        exception is NotEnoughDiskSpaceException -> getString(com.fenriro.sdk.arcloud.R.string.exception_msg_no_space_left)
        exception is MaskNotFoundException -> getString(com.fenriro.sdk.arcloud.R.string.exception_msg_mask_is_not_available)
        exception is EffectsServerException -> getString(com.fenriro.sdk.arcloud.R.string.exception_msg_server_is_not_available)
        exception is TakePhotoNoSpaceException -> getString(com.fenriro.sdk.core.ui.R.string.err_no_space_left)
        exception is TakePhotoNoTimeException -> getString(
            R.string.err_no_time_left,
            cameraViewModel.getMaxRecordedTotalVideoDurationsMs().let {
                TimeUnit.MILLISECONDS.toSeconds(it).toFloat()
            }
        )
        exception is BgEffectVideoException -> getString(R.string.background_effect_unsupported_video)
        else -> exception?.message ?: getString(com.fenriro.sdk.arcloud.R.string.exception_msg_unknown_error)
    }

    /**
     * Shows either an empty gallery icon or a thumbnail of the latest gallery item.
     */
    private fun handleGalleryResourceResult(resource: CameraViewModel.LastGalleryResourceResult) {
        when (resource) {
            is CameraViewModel.LastGalleryResourceResult.NotAvailable -> {
                binding.cameraOverlayView.prepareEmptyGalleryIcon()
            }
            is CameraViewModel.LastGalleryResourceResult.Content -> {
                binding.cameraOverlayView.prepareGalleryIconWithLastResource(resource.sourceUri)
            }
        }
    }

    /**
     * Drops the host references so that events arriving after detach go nowhere.
     */
    override fun onDetach() {
        super.onDetach()
        actionCallback = null
        galleryResultHandler = null
    }

    /**
     * A green-screen effect forces the front camera.
     */
    private fun prepareUiForArEffect(actionProvider: EffectPlayerActionDataProvider) {
        touchableEffectApplied = actionProvider.effectInfo.usesTouches
        if (actionProvider is GreenScreenActionDataProvider) {
            cameraViewModel.setCameraFacing(Facing.FRONT)
        }
    }

    /**
     * Called back by the timer editor with the chosen timer entry.
     */
    override fun handleNewState(state: TimerEntry) {
        cameraViewModel.setTimerState(state)
    }

    override fun handleOpenTimerEditor(fragment: Fragment, tag: String) {
        openDialogFragment(fragment, tag)
    }

    /**
     * The exposure view is added before super.onResume. onPause removes whatever provideView
     * returns, so the add and remove pair up only if the provider returns the same instance. The
     * hosting activity must implement CameraPermissionRequestHandler, or the cast below throws.
     */
    override fun onResume() {
        with(binding) {
            cameraParentView.addView(
                animationExposureProvider.provideView(requireContext())
            )

            super.onResume()

            SdkLogger.debug(TAG, "CameraFragment - onResume")

            cameraViewModel.setupSessionType(sessionType)
            // A green-screen effect reloads its gallery resources only when media storage
            // permission is granted; a scanner effect is reactivated instead.
            if (cameraViewModel.getArEffectActionProvider().value is GreenScreenActionDataProvider &&
                requireActivity().permissionsGranted(permissions = getPermissionsAllMediaStorage())
            ) {
                cameraViewModel.requestGreenScreenResources()
            } else if (cameraViewModel.getArEffectActionProvider().value is ScannerActionDataProvider) {
                cameraViewModel.onEffectActivated(imageLoader)
            }

            if (requireActivity().permissionsGranted(permissions = getPermissionsForCamera())) {
                onCameraPermissionsGranted(true)
            } else {
                (requireActivity() as CameraPermissionRequestHandler).onCameraPermissionsRequest()
            }

            surfaceView.isVisible = true
            cameraOverlayView.isVisible = true
            // The beauty intensity is restored after the camera is opened or permission is
            // requested.
            cameraViewModel.restoreBeautyIntensity()
        }
    }

    /**
     * Hides the preview and overlay and closes the camera. Recording is stopped when the selected
     * mode is Video, judged by mode rather than by an active recording.
     */
    override fun onPause() {
        with(binding) {
            cameraParentView.removeView(
                animationExposureProvider.provideView(requireContext())
            )

            super.onPause()

            SdkLogger.debug(TAG, "CameraFragment - onPause")

            surfaceView.isVisible = false
            cameraOverlayView.isVisible = false
            cameraViewModel.closeCamera()

            if (cameraViewModel.getCameraRecordMode().value?.peekContent() == RecordMode.Video) {
                stopRecording()
            }
        }
    }

    /**
     * For gallery sessions, restores the settings saved in onCreate, then releases the camera and
     * detaches the overlay from the layout.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (sessionType == CameraSessionType.GALLERY_SESSION) {
            cameraViewModel.restoreCameraSettings()
        }
        cameraViewModel.destroyCamera()
        binding.cameraParentView.removeView(binding.cameraOverlayView)
    }

    /**
     * Same two-way result as openGallery: RequestUi launches an intent whose callback gives the
     * track, and Content gives it directly. Content that is not a TrackData becomes null, which
     * clears the track.
     */
    private fun handlePickMusicFromSource(trackData: TrackData?) {
        cameraViewModel.requestTrack(requireContext(), trackData)?.let {
            when (it) {
                is ContentFeatureProvider.Result.RequestUi -> {
                    cameraViewModel.handleTrack(WeakReference(this), it.intent) { trackData ->
                        handleMusicTrack(trackData)
                    }
                }
                is ContentFeatureProvider.Result.Content<*> -> {
                    handleMusicTrack(it.content as? TrackData)
                }
            }
        } ?: SdkLogger.warning(TAG, "handlePickMusicFromSource: unhandled state - null")
    }

    /**
     * The overlay always shows the track name and delete button. The timeline mode is rebuilt from
     * the maximum total duration only when updateSelectedMusicTrack reports a change.
     */
    private fun setCameraMusicTrack(track: TrackData?) {
        with(binding.cameraOverlayView) {
            setTrackName(track?.title, track?.artist)
            setTrackDeleteVisibility(track != null)
        }

        if (cameraViewModel.updateSelectedMusicTrack(track)) {
            defineTimelineMode()
            setTimeLineMode()
        }
    }

    /**
     * The timeline mode is built from the view model's maximum total recording duration.
     */
    internal fun defineTimelineMode() {
        timeLineMode =
            TimeLineRecorderView.TimeLineMode(cameraViewModel.getMaxRecordedTotalVideoDurationsMs())
    }

    internal fun setTimeLineMode() {
        binding.cameraOverlayView.setTimeLineMode(timeLineMode)
    }

    /**
     * Back handling in priority order: stop an active recording, ignore a photo being captured,
     * reset any non-normal view state, finish a gallery session, ask about discarding changes, and
     * otherwise close.
     */
    fun handleBackPressed(): Boolean {
        when {
            cameraViewModel.getVideoRecordingState() is VideoRecordingState.Recording -> stopRecording()
            cameraViewModel.getPhotoCapturingState() == PhotoState.Capture -> { /* no-op */ }
            !cameraViewModel.isNormalState() -> {
                resetState()
            }
            sessionType == CameraSessionType.GALLERY_SESSION -> finishGallerySession()
            cameraViewModel.containsChanges() -> showDiscardAllChangesDialog()
            else -> handleClose()
        }
        // Always true because should be processed by above logic
        return true
    }

    /**
     * Delegates to the view model; the view state observer then redraws the overlay.
     */
    override fun resetState() {
        cameraViewModel.resetState()
    }

    /**
     * Pushes each feature flag from the config or view model into the overlay before any click
     * handlers are attached.
     */
    private fun initOverlay() {
        with(binding.cameraOverlayView) {
            setSupportsAllRecordingMode(cameraViewModel.getSupportsAllRecordingMode())
            setSupportsFlashlight(cameraViewModel.getCameraConfig().supportsFlashlight)
            setSupportsMuteMic(cameraViewModel.getCameraConfig().supportsMuteMic)
            setSupportsPip(cameraViewModel.getPipApplied())
            setSupportsMultiRecords(cameraViewModel.getCameraConfig().supportsMultiRecords)
            setSupportsSpeedRecording(cameraViewModel.getCameraConfig().supportsSpeedRecording)
            setSupportsSwitchFacing(cameraViewModel.getCameraConfig().supportsSwitchFacing)
            setSupportsExternalMusic(cameraViewModel.getSupportsAudioSelection())
            setSupportsAudioForPhoto(cameraViewModel.getSupportsAudioForPhoto())
            setSupportsGallery(cameraViewModel.sessionSupportsGallery(sessionType))
            setSupportsMaxDurationSwitcher(cameraViewModel.getCameraConfig().supportsVideoDurationSwitcher)

            setLutIntensityEnabled(false)
            // inject returns a Lazy, so actionHandler.value resolves one ActionHandler that
            // throttles every button below; only timeIntervalBtn uses a plain click listener.
            val actionHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { inject<ActionHandler>() }
            setActionPerIntervalHandler(actionHandler.value)
            binding.cameraOverlayView.cameraOverlayBinding.apply {
                cameraOverlaySwitchBtn.handleOneActionPerInterval(actionHandler.value) {
                    cameraViewModel.toggleCameraFacing()
                }
                cameraOverlayFlashlightBtn.handleOneActionPerInterval(actionHandler.value) {
                    cameraViewModel.toggleEnableFlashlight()
                }
                cameraOverlayMuteMicBtn.handleOneActionPerInterval(actionHandler.value) {
                    // The premium audio quality warning is shown before the microphone is toggled,
                    // and the toggle still happens.
                    if (cameraViewModel.warnPremiumAudioQuality()) {
                        showWarnAlert(CameraAlertType.PREMIUM_AUDIO_QUALITY)
                    }
                    cameraViewModel.toggleEnableMicrophone()
                }

                musicIconView.handleOneActionPerInterval(actionHandler.value) {
                    handlePickMusicFromSource(cameraViewModel.getMusicTrackData())
                }

                cameraOverlayMusicDeleteBtn.handleOneActionPerInterval(actionHandler.value) {
                    cameraViewModel.clearMusicTrack()
                }
                cameraOverlayGreenScreenBtn.handleOneActionPerInterval(actionHandler.value) {
                    // A new GreenScreenButtonListener is created and invoked on every click.
                    GreenScreenButtonListener(binding.cameraOverlayView, this@CameraFragment)(cameraOverlayGreenScreenBtn)
                }
                cameraOverlayBeautyBtn.handleOneActionPerInterval(actionHandler.value) {
                    cameraViewModel.handleBeautification(binding.cameraOverlayView.cameraOverlayBinding.intensitySeekBar.progress)
                }
                cameraOverlayColorEffectsBtn.handleOneActionPerInterval(actionHandler.value) {
                    cameraViewModel.handleState(CameraViewState.ToggleColorEffects())
                }
                cameraOverlayMasksBtn.handleOneActionPerInterval(actionHandler.value) {
                    cameraViewModel.handleState(CameraViewState.ToggleMasks())
                }
                timeIntervalBtn.setOnClickListener { cameraViewModel.nextVideoTimeInterval() }
                // Works only when the timeline has records. Confirming deletes the marked segment,
                // and both other dialog outcomes reset the state.
                cameraOverlayDeleteLastBtn.handleOneActionPerInterval(actionHandler.value) {
                    if (!cameraViewModel.getVideoRecordingTimeline().isEmpty()) {
                        binding.cameraOverlayView.markDeletableEntry()
                        cameraViewModel.getConfirmationDialogProvider().show(
                            WeakReference(context),
                            childFragmentManager,
                            CameraAlertType.DELETE_LAST_VIDEO,
                            false,
                            { deleteLastRecord() },
                            { resetState() },
                            { resetState() }
                        )
                    }
                }

                // Removes the default tooltip from each record-mode tab.
                for (i in 0 until cameraOverlayBinding.recordModeTabLayout.tabCount) {
                    cameraOverlayBinding.recordModeTabLayout.getTabAt(i)?.let { tab ->
                        TooltipCompat.setTooltipText(tab.view, null)
                    }
                }
                // Tab 0 means video and tab 1 means photo; any other index throws, so the layout
                // must have exactly these two tabs.
                recordModeTabLayout.doOnTabSelected { tabIndex ->
                    val recordMode = when (tabIndex) {
                        0 -> RecordMode.Video
                        1 -> RecordMode.Photo
                        else -> throw IllegalStateException("Unknown camera record mode!")
                    }
                    cameraViewModel.setRecordMode(recordMode)
                }
                // Selects the tab matching the current mode: Photo gives 1, and anything else,
                // including no value yet, gives 0.
                val i = if (cameraViewModel.getCameraRecordMode().value?.peekContent() == RecordMode.Photo) 1 else 0
                cameraOverlayBinding.recordModeTabLayout
                    .getTabAt(i)?.select()

                cameraOverlayNextBtn.handleOneActionPerInterval(actionHandler.value) {
                    goNext()
                }
                cameraOverlayBackView.handleOneActionPerInterval(actionHandler.value) {
                    if (!handleBackPressed()) {
                        backPressedCallback.isEnabled = false
                        cameraViewModel.clearLastSession()
                        cameraViewModel.getClearSessionData().observe(viewLifecycleOwner, observeEvent(true))
                    }
                }
                // A gallery session hides the gallery button and audio controls and shows a close
                // button instead.
                if (sessionType == CameraSessionType.GALLERY_SESSION) {
                    cameraOverlayGalleryBtn.isGone = true
                    hideAudioContainer()
                    setCameraCloseButton()
                }
                // Without media storage permission, the host is asked for it, and
                // onGalleryPermissionsGranted continues with the stored openGalleryMode.
                cameraOverlayGalleryBtn.handleOneActionPerInterval(actionHandler.value) {
                    if (requireActivity().permissionsGranted(permissions = getPermissionsAllMediaStorage())) {
                        openGallery(OpenGalleryMode.NORMAL)
                    } else {
                        requestGalleryPermissions()
                    }
                }
                cameraOverlaySpeedBtn.handleOneActionPerInterval(actionHandler.value) {
                    cameraViewModel.handleState(CameraViewState.SpeedOptionsOpen)
                }
                // The timer provider handles the click with the current timer state, and the view
                // model then enters TimerOpen.
                cameraOverlayTimerBtn.handleOneActionPerInterval(actionHandler.value) {
                    cameraViewModel.getTimerActionProvider().handleAction(
                        this@CameraFragment,
                        cameraViewModel.getTimerStateData().value,
                        cameraOverlayTimerBtn
                    )
                    cameraViewModel.handleState(CameraViewState.TimerOpen())
                }
                cameraOverlayPipBtn.handleOneActionPerInterval(actionHandler.value) {
                    openPipDialog()
                }
                // The debug button and the viewer's close view toggle the config viewer panel.
                val viewCameraConfigViewerBinding = binding.cameraOverlayView.viewCameraConfigViewerBinding
                cameraOverlayDebugBtn.handleOneActionPerInterval(actionHandler.value) {
                    viewCameraConfigViewerBinding.root.isVisible = true
                }
                viewCameraConfigViewerBinding.cameraConfigViewerCloseView.handleOneActionPerInterval(actionHandler.value) {
                    viewCameraConfigViewerBinding.root.isVisible = false
                }

                // The overlay's animation and timer providers are injected eagerly through .value.
                binding.cameraOverlayView.setRecordingAnimationProvider(
                    inject<CameraRecordingAnimationProvider>().value
                )
                binding.cameraOverlayView.setTimerAnimationProvider(
                    inject<CameraTimerAnimationProvider>().value
                )
                binding.cameraOverlayView.setTimerUpdateProvider(
                    inject<CameraTimerUpdateProvider>().value
                )
                binding.cameraOverlayView.setTimerStateProvider(
                    cameraViewModel.getTimerStateProvider()
                )
                binding.cameraOverlayView.setTimerActionProvider(
                    cameraViewModel.getTimerActionProvider()
                )

                // The timer starts from the provider's initial state, if it returns one.
                cameraViewModel.getTimerStateProvider().getInitialState(cameraOverlayTimerBtn)?.run {
                    cameraViewModel.setTimerState(this)
                }

                binding.cameraOverlayView.setImageLoader(imageLoader)
                binding.cameraOverlayView.setDurationFormatter(durationFormatter)
                binding.cameraOverlayView.setTimeLineDurationFormatter(timelineDurationFormatter)
                binding.cameraOverlayView.setTimeLineMode(timeLineMode)

                cameraOverlayBackView.setDescription(context.getString(R.string.control_description_camera_normal_close))
            }

            setActionCallback(overlayViewCallback)

            // The PiP settings dialog opens straight away when the view model decides the given
            // config needs it.
            if (cameraViewModel.isOpenPipSettings(pipConfig)) {
                openPipDialog()
            }
        }
    }

    /**
     * Rebuilds the overlay's segment durations from the newly recorded videos. An empty list
     * re-allows mic interaction in picture-in-picture.
     */
    private fun onVideoListChange() {
        val allRecordedVideos = cameraViewModel.getNewRecordedVideos()
        val durations = allRecordedVideos.map { it.durationMs }

        cameraViewModel.notifyVideoLengthChanged()
        binding.cameraOverlayView.setVideoDurations(durations)
        if (allRecordedVideos.isEmpty()) {
            handleMicInteractions(true)
        }
    }

    /**
     * The overlay reports which effect list is open: 1000 cancels the LUT and 1001 cancels the
     * mask.
     */
    private fun onCancelEffect() {
        when (binding.cameraOverlayView.getEffectTypeId()) {
            1000 -> cameraViewModel.cancelLut()
            1001 -> cameraViewModel.cancelMask()
        }
    }

    /**
     * Other type ids are ignored.
     */
    private fun onEffectSelected(effect: ArEffect) {
        when (effect.typeId) {
            1000 -> cameraViewModel.applyLutEffect(effect)
            1001 -> cameraViewModel.applyMaskEffect(effect)
        }
    }

    /**
     * Clears the list, then observes the LUT or mask data for the given type; masks need
     * prepareMaskEffects first. The overlay state is set last, after the list source is chosen.
     */
    private fun showEffects(typeId: Int, state: CameraViewState) = with(binding) {
        cameraOverlayView.clearEffects()
        when (typeId) {
            1000 -> {
                cameraViewModel.getCheckableLutsData().nonNull().observe(viewLifecycleOwner) { effects ->
                    cameraOverlayView.setEffects(effects, state)
                }
            }
            1001 -> {
                cameraViewModel.prepareMaskEffects()
                cameraViewModel.getCheckableMasksData().nonNull().observe(viewLifecycleOwner) { effects ->
                    cameraOverlayView.setEffects(effects, state)
                }
            }
        }
        cameraOverlayView.setCameraViewState(state)
    }

    /**
     * Returns the processor's decision for the current activity and media list.
     */
    private fun shouldGoToTrimmer(): Boolean {
        return navigationToTrimHandler.process(
            requireActivity(),
            cameraViewModel.getListOfMedias()
        )
    }

    /**
     * A gallery session returns the new recordings to the host once the timeline is prepared.
     * Otherwise, when the trimmer processor agrees: an empty timeline hides the wait dialog and
     * warns; a prepared one opens the trimmer if supported, or else the editor; a non-empty but
     * unprepared one warns, and in single-record mode its clip is dropped.
     */
    private fun moveNextScreen() {
        if (sessionType == CameraSessionType.GALLERY_SESSION) {
            if (cameraViewModel.getVideoRecordingTimeline().isPrepared()) {
                actionCallback?.onCameraAddNewSources(cameraViewModel.getNewRecordedVideos())
            } else {
                binding.cameraParentView.showSnackbar(makeRecordedVideoTooShortMessage())
            }
        } else if (shouldGoToTrimmer()) {
            with(binding) {
                if (cameraViewModel.getVideoRecordingTimeline().isEmpty()) {
                    cameraWaitDialog.isGone = true
                    cameraParentView.showSnackbar(makeRecordedVideoTooShortMessage())
                } else if (cameraViewModel.getVideoRecordingTimeline().isPrepared()) {
                    if (cameraViewModel.getSupportsTrimRecordedVideo()) {
                        notifyOpenTrimmer(cameraViewModel.getVideoRecordingTimeline().list())
                    } else {
                        openEditor(cameraViewModel.getVideoRecordingTimeline().list())
                    }
                } else {
                    cameraWaitDialog.isGone = true
                    cameraParentView.showSnackbar(makeRecordedVideoTooShortMessage())
                    if (!cameraViewModel.getCameraConfig().supportsMultiRecords) {
                        deleteLastRecord()
                    }
                }
            }
        }
    }

    /**
     * The minimum total duration is converted to whole seconds, truncating, so 3500 ms becomes 3.
     * That number is placed into the duration text with MessageFormat, and the result is inserted
     * into the outer message with String.format.
     */
    private fun makeRecordedVideoTooShortMessage(): String {
        val minDuration = TimeUnit.MILLISECONDS.toSeconds(cameraViewModel.getCameraConfig().minRecordedTotalVideoDurationMs)
        val formatText = MessageFormat.format(getString(R.string.message_record_video_duration), minDuration)
        return java.lang.String.format(getString(R.string.message_record_first_video), formatText)
    }

    /**
     * The back callback is disabled before leaving, so the back press re-dispatched by
     * observeEvent reaches the next handler instead of coming back here. A non-empty timeline asks
     * for confirmation first.
     */
    private fun handleClose() {
        if (cameraViewModel.getVideoRecordingTimeline().isEmpty()) {
            backPressedCallback.isEnabled = false
            cameraViewModel.clearLastSession()
            cameraViewModel.getClearSessionData().observe(viewLifecycleOwner, observeEvent(true))
        } else {
            showDiscardAllChangesDialog()
        }
    }

    /**
     * With close set to false, the back callback stays enabled and the screen stays open after the
     * session is cleared.
     */
    private fun finishInternal(close: Boolean = true) {
        backPressedCallback.isEnabled = close.not()
        cameraViewModel.clearLastSession()
        cameraViewModel.getClearSessionData().observe(viewLifecycleOwner, observeEvent(close))
    }

    // Delivers the content of each event only once
    private fun <T> eventObserver(onEvent: (T) -> Unit) = Observer<Event<T>> { event ->
        event?.getContentIfNotHandled()?.let(onEvent)
    }

    // Leaves the camera screen once the last session is cleared
    private fun observeEvent(close: Boolean) = eventObserver<Unit> {
        // Only a closing clear sends a back press through the dispatcher.
        if (close) {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * Binds the view model's applied-effect flags, view state, recording results and camera
     * toggles to the overlay.
     */
    private fun handleStateChanges() {
        with(binding) {
            cameraViewModel.getMaskEffectAppliedData().nonNull().observe(
                viewLifecycleOwner
            ) {
                cameraOverlayView.setMaskApplied(it)
            }
            cameraViewModel.getGreenScreenAppliedData().nonNull().observe(
                viewLifecycleOwner
            ) {
                cameraOverlayView.setGreenScreenApplied(it)
            }
            cameraViewModel.getLutEffectAppliedData().nonNull().observe(
                viewLifecycleOwner
            ) {
                cameraOverlayView.setLutApplied(it)
            }
            // The color effects state shows the LUT list; the masks state shows the mask list and
            // routes taps to the mask. The Normal state also hides the wait dialog. Every other
            // state just hides masks and passes the state on.
            cameraViewModel.getCameraViewState().nonNull().observe(viewLifecycleOwner) { state ->
                when (state) {
                    is CameraViewState.ToggleColorEffects -> {
                        showEffects(1000, state)
                        setMasksVisible(false)
                    }
                    is CameraViewState.ToggleMasks -> {
                        showEffects(1001, state)
                        setMasksVisible(true)
                    }
                    is CameraViewState.Normal -> {
                        cameraWaitDialog.isGone = true
                        setMasksVisible(false)
                        cameraOverlayView.setCameraViewState(state)
                    }
                    else -> {
                        setMasksVisible(false)
                        cameraOverlayView.setCameraViewState(state)
                    }
                }
            }
            cameraViewModel.getBeautificationAppliedData().observe(viewLifecycleOwner, eventObserver {
                handleBeautification(it)
            })
            // In single-record mode, a finished recording moves straight on to the next screen.
            cameraViewModel.getFinishedVideoRecord().observe(viewLifecycleOwner, eventObserver {
                if (!cameraViewModel.getCameraConfig().supportsMultiRecords) {
                    goNext()
                }
            })
            // A non-null video is added to the timeline before the list is refreshed. The state is
            // reset even for null. Single-record mode then moves on, and multi-record mode only
            // hides the wait dialog.
            cameraViewModel.getGeneratedVideoData().observe(viewLifecycleOwner, eventObserver {
                it?.let {
                    addVideoRecordToTimeline(it)
                    onVideoListChange()
                }
                resetState()
                if (!cameraViewModel.getCameraConfig().supportsMultiRecords) {
                    goNext()
                } else {
                    cameraWaitDialog.isGone = true
                }
            })
            // A taken photo turns the flashlight off and shows a blurred copy in the wait dialog.
            cameraViewModel.getTakenPhotoData().observe(viewLifecycleOwner, eventObserver {
                updateScreenToMakePhoto(it)
            })
            cameraViewModel.getCameraFacing().nonNull().observe(viewLifecycleOwner) { facing ->
                cameraOverlayView.setCameraFacing(facing)
            }
            cameraViewModel.getVideoRecordSpeed().nonNull().observe(viewLifecycleOwner) { speed ->
                cameraOverlayView.setVideoRecordSpeed(speed)
            }
            cameraViewModel.getFlashlightEnabled().nonNull().observe(viewLifecycleOwner) { enabled ->
                cameraOverlayView.setFlashlightEnabled(enabled)
            }
            cameraViewModel.getMuteMicEnabled().nonNull().observe(viewLifecycleOwner) { enabled ->
                cameraOverlayView.setMuteMicEnabled(enabled)
            }
        }
    }

    /**
     * Cancels any running exposure animation, centres the view on the tap using integer halves of
     * its measured width, then restarts the animation. With a width of 80 and a tap at (300, 500),
     * the view moves to (260, 460).
     */
    private fun playExposureAnimation(x: Float, y: Float) {
        context?.let {
            val view = animationExposureProvider.provideView(it)
            animationExposureProvider.animateCancelExposure()

            view.x = x - view.measuredWidth / 2
            view.y = y - view.measuredWidth / 2

            animationExposureProvider.animateStartExposure()
        }
    }

    /**
     * Reset clears the session and leaves the screen. Start-over clears it but keeps the back
     * callback enabled and the screen open.
     */
    private fun showDiscardAllChangesDialog() = showConfirmationDialogInternal(
        ResetChangesAlert,
        canceledOnTouchOutside = false,
        doOnReset = {
            backPressedCallback.isEnabled = false
            cameraViewModel.clearLastSession()
            cameraViewModel.getClearSessionData().observe(viewLifecycleOwner, observeEvent(true))
        },
        doOnStartOverReset = {
            backPressedCallback.isEnabled = true
            cameraViewModel.clearLastSession()
            cameraViewModel.getClearSessionData().observe(viewLifecycleOwner, observeEvent(false))
        },
        onPositiveAlertButtonClickListener = {},
        onNegativeAlertButtonClickListener = {}
    )

    /**
     * With no new recordings, the screen is popped at once. Otherwise the reset dialog asks first,
     * and confirming calls deleteRecordedVideo.
     */
    private fun finishGallerySession() {
        if (cameraViewModel.getNewRecordedVideos().isEmpty()) {
            parentFragmentManager.popBackStackImmediate()
        } else {
            showGalleryChangesDialog()
        }
    }

    private fun showGalleryChangesDialog() {
        CameraResetGallerySessionDialogFragment().show(
            childFragmentManager,
            "ResetGallerySessionDialog"
        )
    }

    private fun openEditor(videos: List<VideoDetails>) {
        actionCallback?.onCameraOpenEditor(videos, cameraViewModel.getMusicTrackData())
    }

    private fun updateScreenToMakePhoto(photo: Bitmap) {
        cameraViewModel.setEnableFlashlight(false)
        with(binding.cameraWaitDialog) {
            isVisible = true
            showBlurredImage(photo)
        }
    }

    /**
     * The timeline and overlay entries are cleared before re-adding, so repeated deliveries do not
     * duplicate segments. Single-record mode drops the stored records, and gallery sessions never
     * re-add them. Beautification is re-applied from the last value using peekContent, which
     * leaves the event unconsumed.
     */
    private fun updateSession(currentSession: Session) {
        var session = currentSession
        cameraViewModel.getVideoRecordingTimeline().clear()
        binding.cameraOverlayView.deleteVideoRecordedEntries()
        if (!cameraViewModel.getCameraConfig().supportsMultiRecords) {
            session = session.copy(videoRecords = emptyList())
        }

        if (sessionType != CameraSessionType.GALLERY_SESSION) {
            addRestoredVideoSessionToTimeline(session)
        }
        handleBeautification(cameraViewModel.getBeautificationAppliedData().value?.peekContent() ?: false)
    }

    private fun handleBeautification(applied: Boolean) = with(binding) {
        cameraOverlayView.enableBeautification(applied)
        cameraViewModel.handleBeautyMask(applied)
    }

    /**
     * The provider receives the start-over handler before the reset handler, which is the reverse
     * of the order of this method's parameters.
     */
    private fun showConfirmationDialogInternal(
        alertType: ResetAlertType,
        canceledOnTouchOutside: Boolean = false,
        doOnReset: () -> Unit = {},
        doOnStartOverReset: () -> Unit = {},
        onPositiveAlertButtonClickListener: () -> Unit = {},
        onNegativeAlertButtonClickListener: () -> Unit = {},
    ) = cameraViewModel.getResetDialogProvider().show(
        childFragmentManager,
        alertType,
        canceledOnTouchOutside,
        doOnStartOverReset,
        doOnReset,
        onPositiveAlertButtonClickListener,
        onNegativeAlertButtonClickListener
    )

    /**
     * The trimmer receives the recorded chunks together with the current music track.
     */
    private fun notifyOpenTrimmer(videos: List<VideoDetails>) {
        actionCallback?.onCameraOpenTrimmer(videos, cameraViewModel.getMusicTrackData())
    }

    /**
     * Records that came from the gallery are deleted instead of restored; the overlay list is
     * refreshed once at the end.
     */
    private fun addRestoredVideoSessionToTimeline(session: Session) {
        session.videoRecords.forEach {
            if (it.type != VideoSourceType.GALLERY) {
                addVideoRecordToTimeline(it)
            } else {
                cameraViewModel.deleteGalleryVideos(it)
            }
        }
        onVideoListChange()
    }

    /**
     * The contains check stops duplicates in the timeline, but the duration is added to the
     * overlay every time.
     */
    private fun addVideoRecordToTimeline(videoRecord: VideoDetails) {
        if (!cameraViewModel.getVideoRecordingTimeline().contains(videoRecord)) {
            cameraViewModel.getVideoRecordingTimeline().add(videoRecord)
        }
        binding.cameraOverlayView.addRecordedDuration(videoRecord.durationMs)
    }

    /**
     * The dialog is added to the back stack so back removes it, and the view model moves to the
     * PiP settings state.
     */
    private fun openPipDialog() {
        childFragmentManager
            .beginTransaction()
            .add(PipSettingsDialog.newInstance(), "PipSettingsDialog")
            .addToBackStack("PipSettingsDialog")
            .commit()
        cameraViewModel.handleState(CameraViewState.PipSettingsOpen())
    }

    private fun showWarnAlert(type: CameraAlertType) {
        cameraViewModel.getConfirmationDialogProvider()
            .show(WeakReference(context), childFragmentManager, type, false, {}, {}, {})
    }

    /**
     * Mic interaction is changed only when picture-in-picture recording is in use.
     */
    private fun handleMicInteractions(allowInPIP: Boolean) {
        if (cameraViewModel.getPipRecorded()) {
            binding.cameraOverlayView.allowMicInteraction(allowInPIP)
        }
    }

    /**
     * Enabled from the start. It is turned off only just before a deliberate exit, so the
     * re-dispatched back press goes past this fragment.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (!handleBackPressed()) {
                isEnabled = false
                cameraViewModel.clearLastSession()
                cameraViewModel.getClearSessionData().observe(viewLifecycleOwner, observeEvent(true))
            }
        }
    }

    /**
     * Called when the reset-gallery dialog is confirmed: deletes the recordings, refreshes the
     * overlay and leaves the screen.
     */
    override fun deleteRecordedVideo() {
        cameraViewModel.deleteRecordedVideos()
        onVideoListChange()
        parentFragmentManager.popBackStackImmediate()
    }

    /**
     * Dialogs opened here join the child back stack, so back dismisses them first.
     */
    internal fun openDialogFragment(fragment: Fragment, tag: String) {
        childFragmentManager
            .beginTransaction()
            .add(fragment, tag)
            .addToBackStack(tag)
            .commit()
    }


    /**
     * Broken or unsupported files only show an error; any other validation result toggles the
     * resource as the background.
     */
    override fun onGreenScreenGalleryResourceSelected(resource: SimpleGalleryResource) {
        when (resource.validationResultType) {
            MediaValidationResultType.BROKEN_FILE -> {
                binding.cameraParentView.showSnackbar(getString(R.string.err_green_screen_broken_file))
            }
            MediaValidationResultType.UNSUPPORTED_FORMAT -> {
                binding.cameraParentView.showSnackbar(getString(R.string.err_green_screen_not_supported_file))
            }
            else -> {
                cameraViewModel.toggleGreenScreenResource(resource, imageLoader)
            }
        }
    }

    override fun onGreenScreenRequestResources() {
        cameraViewModel.requestGreenScreenResources()
    }

    /**
     * Asks the view model to validate the gallery items in the given index range.
     */
    override fun onGreenScreeValidateResources(range: IntRange) {
        cameraViewModel.validateGalleryResources(range, imageLoader)
    }

    /**
     * The mode is stored before asking for permission, so a grant reopens the gallery in
     * GREEN_SCREEN mode.
     */
    override fun onGreenScreenSelectFromGallery() {
        val granted =
            requireActivity().permissionsGranted(permissions = getPermissionsAllMediaStorage())
        SdkLogger.debug(TAG, "onGreenScreenSelectFromGallery, granted = $granted")
        if (granted) {
            openGallery(OpenGalleryMode.GREEN_SCREEN)
        } else {
            openGalleryMode = OpenGalleryMode.GREEN_SCREEN
            requestGalleryPermissions()
        }
    }

    /**
     * This mode makes a later grant only refresh the dialog instead of opening the gallery.
     */
    override fun onGreenScreenRequestPermission() {
        SdkLogger.debug(TAG, "onGreenScreenRequestPermission")
        openGalleryMode = OpenGalleryMode.GREEN_SCREEN_REQUEST
        requestGalleryPermissions()
    }

    /**
     * The hosting activity must implement GalleryPermissionRequestHandler, or the cast throws.
     */
    private fun requestGalleryPermissions() {
        SdkLogger.debug(TAG, "requestGalleryPermissions")
        (requireActivity() as GalleryPermissionRequestHandler).onGalleryPermissionsRequest()
    }

    /**
     * Read once from the arguments with no synchronization. A missing value makes the cast fail;
     * newInstance always sets it.
     */
    private val sessionType: CameraSessionType by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getSerializable(EXTRA_SESSION_TYPE) as CameraSessionType
    }

    private val pipConfig: PipConfig? by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable(EXTRA_PICTURE_IN_PICTURE_CONFIG)
    }

    /**
     * Missing extras default to an empty bundle.
     */
    private val argsBundle by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getBundle(EXTRA_BUNDLE) ?: Bundle()
    }

    /**
     * Shared with the activity scope, so other fragments get the same instance; the parameters
     * only matter when this call creates it.
     */
    internal val cameraViewModel by sharedViewModel<CameraViewModel> {
        parametersOf(
            pipConfig?.let { PictureInPictureSourceParams(video = it.video) } ?: PictureInPictureSourceParams.EMPTY,
            argsBundle
        )
    }

    /**
     * Host contract: navigation to the editor, trimmer or gallery session, screen-on control, and
     * the two permission requests it inherits.
     */
    interface OnActionCallback : GalleryPermissionRequestHandler, CameraPermissionRequestHandler {

        fun onCameraOverlayReady()

        fun onCameraOpenEditor(videos: List<VideoDetails>, trackData: TrackData?)

        fun onCameraOpenTrimmer(videos: List<VideoDetails>, trackData: TrackData?)

        fun onCameraAddNewSources(newSources: List<VideoDetails>)

        fun cameraKeepScreenOn(keep: Boolean)

        /**
         * Optional hooks have empty defaults, so hosts need not override them.
         */
        fun onCameraOpening(opening: Boolean) {}

        fun onCameraOpenTextOnMask() {}
    }

    companion object {
        const val TAG = "CameraFragment"
        private const val EXTRA_BUNDLE = "EXTRA_BUNDLE"
        const val EXTRA_AUDIO_TRACK_DATA = "EXTRA_AUDIO_TRACK_DATA"
        const val EXTRA_PICTURE_IN_PICTURE_CONFIG = "EXTRA_PICTURE_IN_PICTURE_CONFIG"
        const val EXTRA_SESSION_TYPE = "EXTRA_SESSION_TYPE"

        /**
         * Packs the track and PiP config as Parcelables and the session type as a Serializable;
         * the session type defaults to a new session.
         */
        @JvmStatic
        fun newInstance(audioTrackData: TrackData?, pictureInPictureConfig: PipConfig?, type: CameraSessionType = CameraSessionType.NEW_SESSION, extras: Bundle = Bundle()) =
            CameraFragment().apply {
                arguments = bundleOf(
                    EXTRA_AUDIO_TRACK_DATA to audioTrackData,
                    EXTRA_PICTURE_IN_PICTURE_CONFIG to pictureInPictureConfig,
                    EXTRA_SESSION_TYPE to type,
                    EXTRA_BUNDLE to extras
                )
            }
    }
}
