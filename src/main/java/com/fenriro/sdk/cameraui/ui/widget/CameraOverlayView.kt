/*
 * Hosts the controls drawn over the camera preview and keeps a little UI state of its own: the
 * record mode, the current CameraViewState, the effect type last listed and whether LUT intensity
 * or beauty owns the intensity slider. The camera screen first hands in callbacks, formatters,
 * providers and supported features through setters, then pushes state. User actions flow back
 * through OnActionCallback, with record clicks optionally routed through an ActionHandler. Most
 * changes to clips or view state end in updateNextButton, which derives the next and delete-last
 * buttons. Calls made while the loader, callback or a provider is still unset do nothing.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.fenriro.android.sdk.camera.Facing
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraTimerActionProvider
import com.fenriro.sdk.cameraui.data.CameraTimerAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraTimerStateProvider
import com.fenriro.sdk.cameraui.data.CameraTimerUpdateProvider
import com.fenriro.sdk.cameraui.databinding.ViewCameraConfigViewerBinding
import com.fenriro.sdk.cameraui.databinding.ViewCameraOverlayBinding
import com.fenriro.sdk.cameraui.ui.CameraSpeed
import com.fenriro.sdk.cameraui.ui.CameraViewState
import com.fenriro.sdk.cameraui.ui.Duration
import com.fenriro.sdk.cameraui.ui.RecordMode
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.ActionHandler
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.handleOneActionPerInterval
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.ui.CheckableArEffectsAdapter
import com.fenriro.sdk.core.ui.Speed
import com.fenriro.sdk.core.ui.ext.showSnackbar

/**
 * The controls over the camera preview: tool buttons, record button, record mode tabs, clip
 * timeline, effect lists and the countdown. It reports user actions through [OnActionCallback]
 * and shows what the camera screen hands it.
 */
class CameraOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Implemented by the camera screen; the overlay queries it for the maximum duration and next
     * availability and forwards taps, speed, intensity and countdown end through it.
     */
    interface OnActionCallback {
        fun getMaxDurationMs(): Long
        fun getMinChunkDurationMs(): Long
        fun getAvailableDurationMs(): Long
        fun onStartRecording()
        fun isNextAvailable(): Boolean
        fun onSpeedChanged(cameraSpeed: CameraSpeed)
        fun onTakePhoto()
        fun onApplySelectedBackground(galleryResource: SimpleGalleryResource)
        fun onZoomChangedCallback(zoom: Int)
        fun onVideoRecordingClick()
        fun onPhotoCapturingClick(): Boolean
        fun onLutIntensityChanged(intensity: Float)
        fun onFinishVideoCountdown()
        fun onBeautyIntensityChanged(intensity: Float)
    }

    /**
     * Passing this as parent attaches the overlay's views directly to this FrameLayout.
     */
    val cameraOverlayBinding = ViewCameraOverlayBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Binds the config viewer included in the overlay layout, so its text view can be reached for
     * debug messages.
     */
    val viewCameraConfigViewerBinding = ViewCameraConfigViewerBinding.bind(cameraOverlayBinding.viewCameraConfigViewer)

    /** The music button: picks a track, or another one. */
    val musicIconView: View get() = cameraOverlayBinding.cameraOverlayMusicTopBtn

    /**
     * Changed only by setCameraViewState; setEffects and updateNextButton read it.
     */
    var cameraViewState: CameraViewState = CameraViewState.Normal
        private set

    /** Shows the recording time left, in milliseconds. */
    val remainingTimeListener: (Long) -> Unit = { remainingMs ->
        cameraOverlayBinding.cameraOverlayRemainingTime.text =
            timeLineDurationFormatter?.format(remainingMs.coerceAtLeast(0)) ?: remainingMs.toString()
    }

    /**
     * Null until setActionCallback; until then taps, speed and intensity changes are dropped.
     */
    private var actionCallback: OnActionCallback? = null
    /**
     * When set, record button clicks run through its handle instead of directly.
     */
    private var actionHandler: ActionHandler? = null
    private var imageLoader: ImageLoader? = null
    private var durationFormatter: DurationFormatter? = null
    /**
     * Formats the remaining recording time; without it the raw millisecond count is shown.
     */
    private var timeLineDurationFormatter: DurationFormatter? = null
    private var recordingAnimationProvider: CameraRecordingAnimationProvider? = null
    private var timerAnimationProvider: CameraTimerAnimationProvider? = null
    private var timerUpdateProvider: CameraTimerUpdateProvider? = null
    /**
     * Created on the first showEffects call that has an image loader, then reused for every later
     * list.
     */
    private var effectsAdapter: CheckableArEffectsAdapter? = null
    /**
     * Captured only when the adapter is created, so setting it afterwards does not reach an
     * adapter that already exists.
     */
    private var checkedEffectActionCallback: CheckableArEffectsAdapter.ActionCallback? = null
    /**
     * Decides whether a record click takes a photo or reports a video click.
     */
    private var recordMode = RecordMode.Video
    /**
     * Type of the last non-empty effect list; 0 until one is shown.
     */
    private var effectTypeId = 0
    /**
     * Together with beautyApplied this decides whether the intensity slider is visible and which
     * callback it drives.
     */
    private var lutIntensityEnabled = false
    private var beautyApplied = false
    /**
     * Gates the delete-last button in updateNextButton.
     */
    private var supportsMultiRecords = true

    init {
        with(cameraOverlayBinding) {
            cameraOverlayRecordButtonContainer.setOnClickListener {
                val handler = actionHandler
                // Without a handler the click is handled directly.
                if (handler == null) onRecordButtonClick() else handler.handle { onRecordButtonClick() }
            }
            // Keeps the gestures view clickable, so its super.onTouchEvent consumes events the tap
            // detector passes over.
            cameraGesturesView.isClickable = true
            // One label per CameraSpeed, tagged with its speed; the selection callback and
            // setSpeed both find speeds through this tag.
            val speedViews = CameraSpeed.values().map { speed ->
                TextView(context).apply {
                    setText(speed.textRes)
                    tag = speed
                    // setPadding takes pixels, so this is 24 px on every side.
                    setPadding(SPEED_PADDING, SPEED_PADDING, SPEED_PADDING, SPEED_PADDING)
                }
            }
            cameraOverlaySpeedPickerView.setItems(speedViews)
            cameraOverlaySpeedPickerView.setChangeCallback(object : ItemPickerView.ActionCallback {
                override fun onSelectionChanged(view: View) {
                    // Every picker item was tagged with a CameraSpeed above, so the cast holds for
                    // these items.
                    actionCallback?.onSpeedChanged(view.tag as CameraSpeed)
                }
            })
            intensitySeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // The label follows every change, including programmatic ones such as
                    // resetBeautyIntensity.
                    intensityValue.text = context.getString(R.string.number_percent, progress)
                    // Only user drags are reported, so setting progress in code never triggers an
                    // intensity callback.
                    if (!fromUser) return
                    // Maps progress to 0..1. For example, progress 40 with max 100 gives 0.4.
                    val intensity = progress / seekBar.max.toFloat()
                    // Beauty gets the value only when beauty is applied and LUT intensity is off;
                    // if both are on, the LUT wins.
                    if (beautyApplied && !lutIntensityEnabled) {
                        actionCallback?.onBeautyIntensityChanged(intensity)
                    } else {
                        actionCallback?.onLutIntensityChanged(intensity)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }
    }

    /**
     * Photo mode asks the callback first and takes the photo only if it returns true; video mode
     * just reports the click, and recording starts once the state becomes RecordingVideo.
     */
    private fun onRecordButtonClick() {
        val callback = actionCallback ?: return
        if (recordMode == RecordMode.Photo) {
            if (callback.onPhotoCapturingClick()) callback.onTakePhoto()
        } else {
            callback.onVideoRecordingClick()
        }
    }

    fun setActionCallback(callback: OnActionCallback) {
        actionCallback = callback
        // Recomputed because the next button depends on the callback's isNextAvailable.
        updateNextButton()
    }

    fun setActionPerIntervalHandler(handler: ActionHandler) {
        actionHandler = handler
    }

    fun setCheckedEffectActionCallback(callback: CheckableArEffectsAdapter.ActionCallback) {
        checkedEffectActionCallback = callback
    }

    fun setCameraGestureCallback(callback: CameraGesturesView.CameraGestureCallback) {
        cameraOverlayBinding.cameraGesturesView.setCameraGestureCallback(callback)
    }

    fun setImageLoader(loader: ImageLoader) {
        imageLoader = loader
    }

    fun setDurationFormatter(formatter: DurationFormatter) {
        durationFormatter = formatter
    }

    fun setTimeLineDurationFormatter(formatter: DurationFormatter) {
        timeLineDurationFormatter = formatter
    }

    fun setRecordingAnimationProvider(provider: CameraRecordingAnimationProvider) {
        recordingAnimationProvider = provider
    }

    fun setTimerAnimationProvider(provider: CameraTimerAnimationProvider) {
        timerAnimationProvider = provider
    }

    fun setTimerUpdateProvider(provider: CameraTimerUpdateProvider) {
        timerUpdateProvider = provider
    }

    fun setTimerStateProvider(provider: CameraTimerStateProvider) {}

    fun setTimerActionProvider(provider: CameraTimerActionProvider) {}

    fun setTimeLineMode(mode: TimeLineRecorderView.TimeLineMode) {
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.setTimeLineMode(mode)
    }

    fun setSupportsAllRecordingMode(supports: Boolean) {
        cameraOverlayBinding.recordModeTabLayout.isVisible = supports
    }

    fun setSupportsFlashlight(supports: Boolean) {
        cameraOverlayBinding.cameraOverlayFlashlightBtn.isVisible = supports
    }

    fun setSupportsMuteMic(supports: Boolean) {
        cameraOverlayBinding.cameraOverlayMuteMicBtn.isVisible = supports
    }

    fun setSupportsPip(supports: Boolean) {
        cameraOverlayBinding.cameraOverlayPipBtn.isVisible = supports
    }

    fun setSupportsMultiRecords(supports: Boolean) {
        supportsMultiRecords = supports
        // Hidden now; updateNextButton shows it again only when the flag is true, clips exist and
        // the state is Normal.
        cameraOverlayBinding.cameraOverlayDeleteLastBtn.isVisible = false
    }

    fun setSupportsSpeedRecording(supports: Boolean) {
        cameraOverlayBinding.cameraOverlaySpeedBtn.isVisible = supports
    }

    fun setSupportsSwitchFacing(supports: Boolean) {
        cameraOverlayBinding.cameraOverlaySwitchBtn.isVisible = supports
    }

    fun setSupportsExternalMusic(supports: Boolean) {
        cameraOverlayBinding.cameraOverlayMusicTopBtnBackground.isVisible = supports
    }

    fun setSupportsAudioForPhoto(supports: Boolean) {}

    fun setSupportsGallery(supports: Boolean) {
        cameraOverlayBinding.cameraOverlayGalleryBtn.isVisible = supports
    }

    fun setSupportsMaxDurationSwitcher(supports: Boolean) {
        cameraOverlayBinding.timeIntervalBtn.isVisible = supports
    }

    fun setLutIntensityEnabled(enabled: Boolean) {
        lutIntensityEnabled = enabled
        cameraOverlayBinding.intensityContainer.isVisible = enabled || beautyApplied
    }

    fun hideAudioContainer() {
        cameraOverlayBinding.cameraOverlayMusicTopBtnBackground.isGone = true
    }

    fun setCameraCloseButton() {
        cameraOverlayBinding.cameraOverlayBackView.setImageResource(R.drawable.ic_camera_close)
    }

    /**
     * Example: title "Song" with no artist shows "Song"; with artist "Band" it shows "Band -
     * Song"; a null title shows the default music label whatever the artist.
     */
    fun setTrackName(title: String?, artist: String?) {
        cameraOverlayBinding.cameraOverlayMusicTopBtn.text = when {
            title == null -> context.getString(R.string.control_description_music)
            artist.isNullOrEmpty() -> title
            else -> "$artist - $title"
        }
    }

    fun setTrackDeleteVisibility(isVisible: Boolean) {
        cameraOverlayBinding.cameraOverlayMusicDeleteBtn.isVisible = isVisible
    }

    fun prepareEmptyGalleryIcon() {
        cameraOverlayBinding.cameraOverlayGalleryBtn.setImageResource(R.drawable.ic_empty_gallery_new)
    }

    /**
     * The empty-gallery icon serves as both placeholder and error image; without an image loader
     * the icon is left as it is.
     */
    fun prepareGalleryIconWithLastResource(uri: Uri) {
        imageLoader?.loadThumbnail(
            cameraOverlayBinding.cameraOverlayGalleryBtn,
            uri,
            R.drawable.ic_empty_gallery_new,
            R.drawable.ic_empty_gallery_new
        )
    }

    fun enableExposure(enabled: Boolean) {
        cameraOverlayBinding.cameraGesturesView.exposureEnabled = enabled
    }

    fun showError(message: String) {
        showSnackbar(message)
    }

    fun showCameraError(error: Exception) {
        // Falls back to a generic recording error when the exception carries no message.
        showSnackbar(error.message ?: context.getString(R.string.err_camera_recording))
    }

    fun showRecordingLengthLimit() {
        // Converts the maximum duration to seconds for the message, for example 60000 ms to 60.0;
        // without a callback it shows 0.
        showSnackbar(context.getString(R.string.err_no_time_left, actionCallback?.getMaxDurationMs()?.div(1000f) ?: 0f))
    }

    fun setRenderFps(fps: Int) {
        cameraOverlayBinding.cameraOverlayRenderFpsView.text = fps.toString()
    }

    fun setCameraFps(fps: Int) {
        cameraOverlayBinding.cameraOverlayCameraFpsView.text = fps.toString()
    }

    fun setDebugMessage(message: String) {
        viewCameraConfigViewerBinding.cameraConfigViewerText.text = message
    }

    fun setCameraInfoText(message: String) = setDebugMessage(message)

    /**
     * The first value is ISO and the second is exposure time.
     */
    fun setCaptureInfo(info: Pair<Int, Int>) = setExposureInfo(info.first, info.second)

    fun setExposureInfo(iso: Int, exposureTime: Int) {
        cameraOverlayBinding.cameraOverlayExposureInfo.text = "ISO $iso, $exposureTime"
    }

    fun setVideoTimeInterval(intervalMs: Long, formatter: DurationFormatter) {
        cameraOverlayBinding.timeIntervalBtn.text = formatter.format(intervalMs)
    }

    /**
     * Starting reuses startRecordingAnimation; stopping animates the record button back; nothing
     * happens without a recording animation provider.
     */
    fun setRecordingChanged(started: Boolean) {
        if (started) startRecordingAnimation() else recordingAnimationProvider?.animateRecording(
            cameraOverlayBinding.cameraOverlayRecordButtonContainer, false
        )
    }

    fun startRecordingAnimation() {
        recordingAnimationProvider?.animateRecording(cameraOverlayBinding.cameraOverlayRecordButtonContainer, true)
    }

    fun setVideoRecordingProgress(recordedMs: Int) {
        // Reports the progress to the timeline and then recomputes the next and delete-last
        // buttons.
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.setProgress(recordedMs.toLong())
        updateNextButton()
    }

    fun setRecordMode(mode: RecordMode) {
        recordMode = mode
        // Marks the record button selected only in photo mode.
        cameraOverlayBinding.cameraOverlayRecordButtonContainer.isSelected = mode == RecordMode.Photo
    }

    /**
     * Keeps the picker selection and the speed button icon in step.
     */
    fun setSpeed(cameraSpeed: CameraSpeed) {
        cameraOverlayBinding.cameraOverlaySpeedPickerView.setSelectedByTag(cameraSpeed)
        setRecordingSpeedIcon(cameraSpeed)
    }

    fun setVideoRecordSpeed(speed: Speed) = setSpeed(CameraSpeed.fromSpeed(speed))

    /**
     * The when covers all four speeds as an expression, so a new CameraSpeed value needs its own
     * icon branch here before this compiles.
     */
    fun setRecordingSpeedIcon(cameraSpeed: CameraSpeed) {
        cameraOverlayBinding.cameraOverlaySpeedBtn.setImageResource(
            when (cameraSpeed) {
                CameraSpeed.X05 -> R.drawable.ic_recording_speed_x0_5_new
                CameraSpeed.X1 -> R.drawable.ic_recording_speed_x1_new
                CameraSpeed.X2 -> R.drawable.ic_recording_speed_x2_new
                CameraSpeed.X3 -> R.drawable.ic_recording_speed_x3_new
            }
        )
    }

    fun setCameraFacing(facing: Facing) {
        // Any facing other than FRONT is shown as the back camera.
        cameraOverlayBinding.cameraOverlaySwitchBtn.setImageResource(
            if (facing == Facing.FRONT) R.drawable.ic_camera_switch_on_new else R.drawable.ic_camera_switch_off_new
        )
        cameraOverlayBinding.cameraOverlaySwitchBtn.contentDescription =
            context.getString(if (facing == Facing.FRONT) R.string.camera_mode_front else R.string.camera_mode_back)
    }

    fun setFlashlightEnabled(enabled: Boolean) = enableFlashlight(enabled)

    fun enableFlashlight(enabled: Boolean) {
        cameraOverlayBinding.cameraOverlayFlashlightBtn.isActivated = enabled
        cameraOverlayBinding.cameraOverlayFlashlightBtn.setImageResource(
            if (enabled) R.drawable.ic_flashlight_on_new else R.drawable.ic_flashlight_off_new
        )
    }

    fun setMuteMicEnabled(muted: Boolean) {
        cameraOverlayBinding.cameraOverlayMuteMicBtn.isActivated = muted
        cameraOverlayBinding.cameraOverlayMuteMicBtn.setImageResource(
            if (muted) R.drawable.ic_mute_mic_on_new else R.drawable.ic_mute_mic_off_new
        )
    }

    fun allowMicInteraction(allow: Boolean) {
        cameraOverlayBinding.cameraOverlayMuteMicBtn.isEnabled = allow
    }

    fun setMaskApplied(applied: Boolean) {
        cameraOverlayBinding.cameraOverlayMasksBtn.isActivated = applied
        cameraOverlayBinding.cameraOverlayMasksBtn.setImageResource(if (applied) R.drawable.ic_mask_on_new else R.drawable.ic_mask_off_new)
    }

    fun setLutApplied(applied: Boolean) = setColorEffectApplied(applied)

    fun setColorEffectApplied(applied: Boolean) {
        cameraOverlayBinding.cameraOverlayColorEffectsBtn.isActivated = applied
        cameraOverlayBinding.cameraOverlayColorEffectsBtn.setImageResource(if (applied) R.drawable.ic_color_on_new else R.drawable.ic_color_off_new)
    }

    fun setGreenScreenApplied(applied: Boolean) = enableGreenScreen(applied)

    fun enableGreenScreen(applied: Boolean) {
        cameraOverlayBinding.cameraOverlayGreenScreenBtn.isActivated = applied
        cameraOverlayBinding.cameraOverlayGreenScreenBtn.setImageResource(if (applied) R.drawable.ic_green_screen_on else R.drawable.ic_green_screen_off)
    }

    fun enableBeautification(applied: Boolean) {
        // The flag also decides slider visibility and routes slider changes to beauty while LUT
        // intensity is off.
        beautyApplied = applied
        cameraOverlayBinding.cameraOverlayBeautyBtn.isActivated = applied
        cameraOverlayBinding.cameraOverlayBeautyBtn.setImageResource(if (applied) R.drawable.ic_beauty_on_new else R.drawable.ic_beauty_off_new)
        cameraOverlayBinding.intensityContainer.isVisible = applied || lutIntensityEnabled
    }

    fun resetBeautyIntensity() {
        // Sets the slider to max, which is 100% on the label; being programmatic, it sends no
        // intensity callback.
        cameraOverlayBinding.intensitySeekBar.progress = cameraOverlayBinding.intensitySeekBar.max
    }

    fun getEffectTypeId(): Int = effectTypeId

    fun clearEffects() {
        // Only empties the list; effectTypeId and the slider state stay as they were.
        effectsAdapter?.submitList(emptyList())
    }

    /**
     * Lists the LUTs (type 1000) or masks (1001) of [effects] under the preview.
     */
    fun setEffects(effects: List<CheckableArEffect>, state: CameraViewState) {
        // Scrolls to the checked effect only when the given state differs from the current one,
        // for example when the list first opens from Normal, not when the same list is
        // resubmitted.
        showEffects(effects, cameraViewState != state)
    }

    fun showEffects(effects: List<CheckableArEffect>, scrollToChecked: Boolean) {
        // Without an image loader nothing is shown and the effect type stays unchanged.
        val loader = imageLoader ?: return
        // An empty list keeps the previous type, so the label does not flip.
        effectTypeId = effects.firstOrNull()?.arEffect?.typeId ?: effectTypeId
        val adapter = effectsAdapter ?: CheckableArEffectsAdapter(loader, checkedEffectActionCallback).also {
            effectsAdapter = it
            cameraOverlayBinding.cameraEffectsRv.adapter = it
        }
        cameraOverlayBinding.cameraEffectsLabel.setText(
            if (effectTypeId == LUT_TYPE_ID) R.string.label_camera_effects_luts else R.string.label_camera_effects_mask
        )
        adapter.submitList(effects)
        // indexOfFirst gives -1 when nothing is checked, which turns off both the scroll and LUT
        // intensity.
        val checked = effects.indexOfFirst { it.checked }
        if (scrollToChecked && checked >= 0) cameraOverlayBinding.cameraEffectsRv.scrollToPosition(checked)
        // The slider serves LUTs only for a LUT list with a checked item. For example, a LUT list
        // with its third item checked scrolls to 2 and enables it, while any mask list disables
        // it.
        setLutIntensityEnabled(effectTypeId == LUT_TYPE_ID && checked >= 0)
    }

    /**
     * Shows the controls of [state]; a recording state starts the recording, a countdown starts
     * the countdown.
     */
    fun setCameraViewState(state: CameraViewState) {
        // Stored before the views are updated so that updateNextButton sees the new state.
        cameraViewState = state
        with(cameraOverlayBinding) {
            val normal = state is CameraViewState.Normal
            val recording = state is CameraViewState.RecordingVideo
            cameraOverlayTopRightIconsContainer.isVisible = normal
            recordModeTabLayout.isEnabled = normal
            cameraEffectsParentView.isVisible = state is CameraViewState.ToggleColorEffects || state is CameraViewState.ToggleMasks
            cameraOverlaySpeedPickerParentView.isVisible = state is CameraViewState.SpeedOptionsOpen
            cameraOverlayGalleryBtn.isEnabled = normal
            // Cancels any running countdown on every state change; entering Countdown again starts
            // a new one below.
            timerUpdateProvider?.cancel(cameraOverlayTimerContainer)
            cameraOverlayTimerContainer.isVisible = state is CameraViewState.Countdown
            cameraOverlayRecordButtonContainer.isActivated = recording
            // Each call with a RecordingVideo state calls onStartRecording, even if the state was
            // already recording.
            when (state) {
                is CameraViewState.RecordingVideo -> actionCallback?.onStartRecording()
                is CameraViewState.Countdown -> timerUpdateProvider?.start(
                    cameraOverlayTimerContainer,
                    state.durationMs,
                    { secondsLeft -> timerAnimationProvider?.animateCountdown(cameraOverlayTimerContainer, secondsLeft) },
                    { actionCallback?.onFinishVideoCountdown() }
                )
                else -> {}
            }
        }
        // The next and delete-last buttons show only in Normal, so they are recomputed after each
        // state change.
        updateNextButton()
    }

    fun setVideoDurations(durations: List<Duration>) {
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.setDurations(durations)
        updateNextButton()
    }

    fun setRecordedDurations(durations: List<Duration>) = setVideoDurations(durations)

    fun onVideoRecordingFinished(durations: List<Duration>) = setRecordingChanged(false)

    fun addRecordedDuration(durationMs: Long) {
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.addDuration(durationMs)
        updateNextButton()
    }

    fun deleteLast() {
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.deleteLast()
        updateNextButton()
    }

    /**
     * Clears the timeline by setting an empty list, which hides the next and delete-last buttons.
     */
    fun deleteVideoRecordedEntries() {
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.setDurations(emptyList())
        updateNextButton()
    }

    fun markDeletableEntry() {
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.markDeletable(true)
    }

    fun resetDeletableEntry() {
        cameraOverlayBinding.cameraOverlayTimeLineRecorderView.markDeletable(false)
    }

    /**
     * Next shows when clips exist, the state is Normal and the callback does not say no; with no
     * callback it counts as available. Delete-last needs clips, Normal and multi-record support.
     */
    private fun updateNextButton() {
        val hasClips = cameraOverlayBinding.cameraOverlayTimeLineRecorderView.hasDurations()
        val idle = cameraViewState is CameraViewState.Normal
        cameraOverlayBinding.cameraOverlayNextBtn.isVisible = hasClips && idle && actionCallback?.isNextAvailable() != false
        cameraOverlayBinding.cameraOverlayDeleteLastBtn.isVisible = hasClips && idle && supportsMultiRecords
    }

    private companion object {
        /**
         * Any other type id gets the masks label.
         */
        const val LUT_TYPE_ID = 1000
        const val SPEED_PADDING = 24
    }
}
