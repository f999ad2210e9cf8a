/*
 * Hosts the music and voice-recording editor on top of a video timeline: it takes the video ranges
 * from its arguments, prepares the shared view model's player on the surface view, wires the
 * timeline and button callbacks in initView, and then reacts to the view model's LiveData and
 * flows in observeData. The view model's view state picks the UI mode (editing music, recording
 * voice, reviewing a recording, editing volume), and each mode toggles the same set of bound
 * views. Back presses, the Done button and the exit dialog all go through the view model first and
 * end in closeMusicEditor, which pops this fragment. Volume bottom sheets report back through the
 * implemented callback interfaces, whose values are converted to system volume before they reach
 * the view model.
 */
package com.fenriro.sdk.veui.ui.music

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.data.AnimationProvider
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getDescription
import com.fenriro.sdk.core.media.asSystemAudioVolume
import com.fenriro.sdk.core.media.asUserAudioVolume
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.ThumbParams
import com.fenriro.sdk.veui.data.TimelineMode
import com.fenriro.sdk.veui.data.music.MusicEffectTimelineEditorAction
import com.fenriro.sdk.veui.databinding.FragmentTimelineEditorBinding
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.domain.EffectError
import com.fenriro.sdk.veui.domain.TimelineEffectEditorAction
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.music.MusicEffectError
import com.fenriro.sdk.veui.ui.ActionButtonsAdapter
import com.fenriro.sdk.veui.ui.PlaybackControllerView
import com.fenriro.sdk.veui.ui.trimmer.AdvancedAudioVolumeBottomSheet
import com.fenriro.sdk.veui.ui.widget.music.VoiceRecordingButton
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineAction
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView
import java.lang.ref.WeakReference
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.qualifier.named
import kotlin.LazyThreadSafetyMode
import kotlin.collections.emptyList

/**
 * Implements the track handler and both volume callback interfaces so it can take picked tracks
 * and volume changes; every volume apply or discard callback ends by returning the view state to
 * EDIT_MUSIC.
 */
internal class MusicEditorFragment :
    SdkBaseFragment(R.layout.fragment_timeline_editor),
    OnMusicTrackHandler,
    EditVolumeCallback,
    AdvancedAudioVolumeBottomSheet.AdvancedAudioVolumeCallback {

    /**
     * Bound to the fragment's view, so it may be read only while that view exists.
     */
    private val binding by viewBinding(FragmentTimelineEditorBinding::bind)

    /**
     * Koin's sharedViewModel ties the view model to the activity, so its state outlives this
     * fragment and is shared with other screens of the same activity.
     */
    private val viewModel: MusicEditorViewModel by sharedViewModel()

    /**
     * Read once from the arguments on first access; a fragment built without newInstance throws
     * IllegalArgumentException here.
     */
    private val videoRanges: VideoRangeList by lazy {
        @Suppress("DEPRECATION")
        requireArguments().getParcelable<VideoRangeList>(EXTRA_VIDEO_RANGES)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    /**
     * Registered during construction because the Activity Result API requires registration before
     * the fragment is started; a denial does nothing, and a grant opens voice recording.
     */
    private val requestPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            viewModel.handleOpenVoiceRecording()
        }
    }

    private val playbackControllerCallback = object : PlaybackControllerView.Callback {
        override fun cancel() {
            viewModel.handleOnBackPressed()
        }

        override fun switchPlayback() {
            viewModel.changePlayState()
        }

        // Done has two meanings: while the voice recording container is shown it only finishes the
        // recording, otherwise it saves all music effects and leaves the editor.
        override fun done() {
            if (binding.timelineEffectEditorVoiceRecordingContainer.isVisible) {
                viewModel.onVoiceRecordingDone()
            } else {
                viewModel.saveMusicEffects()
                closeMusicEditor()
            }
        }
    }

    private val voiceRecordingButtonCallback = object : VoiceRecordingButton.Callback {
        override fun onStartVoiceRecording() {
            viewModel.startApplyingVoiceRecording()
        }

        override fun onStopVoiceRecording() {
            viewModel.stopApplyingVoiceRecording()
        }
    }

    /**
     * Routes the action button taps; any action type not listed here is ignored.
     */
    private val onActionClick: (TimelineEffectEditorAction) -> Unit = { action ->
        when (action) {
            is MusicEffectTimelineEditorAction.AddEffect,
            is MusicEffectTimelineEditorAction.AddTrack -> {
                // Track picking starts only when the view model allows another effect to be added.
                if (viewModel.availableToAddEffect()) {
                    pickMusicTrack(action)
                }
            }
            is MusicEffectTimelineEditorAction.AddVoiceRecording -> {
                val context = requireContext()

                // With RECORD_AUDIO already granted, recording opens at once; otherwise the
                // permission request runs, and its result callback opens recording when the
                // permission is granted.
                when (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)) {
                    PackageManager.PERMISSION_GRANTED -> {
                        viewModel.handleOpenVoiceRecording()
                    }
                    else -> {
                        requestPermission.launch(Manifest.permission.RECORD_AUDIO)
                    }
                }
            }
            is MusicEffectTimelineEditorAction.Edit -> {
                EditTrackBottomSheet.newInstance()
                    .show(childFragmentManager, "EditTrackBottomSheet")
            }
            is MusicEffectTimelineEditorAction.Effects -> {
                EditEqualizerEffectsBottomSheet.newInstance()
                    .show(childFragmentManager, "EditEqualizerEffectsBottomSheet")
            }
            is MusicEffectTimelineEditorAction.Delete -> {
                viewModel.deleteSelectedEffect()
            }
            is MusicEffectTimelineEditorAction.Volume -> {
                viewModel.setViewState(MusicEditorViewModel.MusicEditorViewState.EDIT_VIDEO_VOLUME)
            }
            else -> Unit
        }
    }

    /**
     * Starts with no buttons; initView fills it through updateActionButtonsAdapter.
     */
    private val actionButtonsAdapter = ActionButtonsAdapter(emptyList(), onActionClick)

    /**
     * Enabled from the start and registered in onAttach with this fragment as lifecycle owner, so
     * the system back press goes to the view model and not to the fragment manager.
     */
    private val onBackCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            viewModel.handleOnBackPressed()
        }
    }

    override val viewsToApplyInsets: Sequence<View?>
        get() = sequenceOf(binding.timelineEffectEditorParentView)

    /**
     * A null track is ignored. Otherwise the local URI is checked against minAudioDurationMs: an
     * ACCEPTABLE track is added to the track list, and any other result shows its description as a
     * snackbar when one exists.
     */
    override fun handleMusicTrack(trackData: TrackData?) {
        trackData?.let {
            val result = viewModel.trackDataValidator.validateByUri(
                it.localUri,
                viewModel.musicEditorConfig.minAudioDurationMs,
            )
            when (result) {
                TrackDataValidationResult.ACCEPTABLE -> handleProvidedTrack(it)
                else -> {
                    val context = requireContext()
                    val reason = result.getDescription(context)

                    if (reason != null) {
                        binding.effectEditorParentView.showSnackbar(reason)
                    }
                }
            }
        }
    }

    /**
     * The video flag is not used; the value from the user scale is converted to a system volume
     * before it is stored.
     */
    override fun onVolumeChanged(value: Int, video: Boolean) {
        viewModel.setVideoVolume(value.asSystemAudioVolume())
    }

    override fun onVolumeApply() {
        viewModel.setViewState(MusicEditorViewModel.MusicEditorViewState.EDIT_MUSIC)
    }

    override fun onAdvancedVolumeApply() {
        SdkLogger.debug(TAG, "onAdvancedVolumeApply")
        viewModel.setViewState(MusicEditorViewModel.MusicEditorViewState.EDIT_MUSIC)
    }

    /**
     * Restores the volumes held before the sheet opened, then goes back to music editing.
     */
    override fun onAdvancedVolumeDiscard(
        previousOriginalVolume: Int?,
        previousAdditionalVolume: Int?,
    ) {
        viewModel.discardVolumes(previousOriginalVolume, previousAdditionalVolume)
        viewModel.setViewState(MusicEditorViewModel.MusicEditorViewState.EDIT_MUSIC)
    }

    override fun onAdvancedOriginalVolumeChanged(volume: Int) {
        viewModel.setVideoVolume(volume.asSystemAudioVolume())
    }

    override fun onAdvancedAdditionalVolumeChanged(volume: Int) {
        viewModel.setAdditionalVideoTrackVolume(volume.asSystemAudioVolume())
    }

    /**
     * A null value means there is nothing to restore, but the view state still returns to
     * EDIT_MUSIC.
     */
    override fun onVolumeDiscard(value: Int?, video: Boolean) {
        value?.let {
            viewModel.setVideoVolume(it.asSystemAudioVolume())
        }

        viewModel.setViewState(MusicEditorViewModel.MusicEditorViewState.EDIT_MUSIC)
    }

    /**
     * Both progress callbacks feed the same view model handler.
     */
    override fun onEditVolumeChangeInProgress(isInProgress: Boolean) {
        viewModel.handleVolumeChanges(isInProgress)
    }

    override fun onVolumeChangeInProgress(isInProgress: Boolean) {
        viewModel.handleVolumeChanges(isInProgress)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Using this fragment as owner removes the callback when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackCallback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A WeakReference is passed so the activity-scoped view model does not keep this fragment
        // alive.
        viewModel.onCreate(WeakReference(this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The player gets the surface holder and a list copy of the ranges before the views are
        // wired and the observers attached.
        viewModel.prepare(
            binding.timelineEffectEditorSurfaceView.holder,
            videoRanges.data.toList(),
        )
        initView()
        observeData()
    }

    override fun onPause() {
        super.onPause()

        // Stops the record button's timer animation whenever the fragment leaves the foreground.
        binding.timelineEffectEditorVoiceRecordingBtn.cancelTimerAnimation()
    }

    override fun onStop() {
        super.onStop()

        viewModel.stop()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The surface holder is detached from the player before the view model releases its
        // resources.
        viewModel.clearPlayerSurfaceHolder(binding.timelineEffectEditorSurfaceView.holder)
        viewModel.release()
    }

    private fun initView() {
        // Calling value straight away resolves the provider at once from this fragment's Koin
        // scope by its named qualifier.
        binding.timelineEffectEditorVoiceRecordingBtn.setTimerAnimationProvider(
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
                getKoinScope().get<AnimationProvider>(
                    qualifier = named("voiceRecordTimerAnimationProvider")
                )
            }.value
        )

        binding.timelineEffectEditorVideoTimelineView.setVideoRanges(videoRanges.data)

        // Adapts the timeline's generic TimedEffect calls to the music view model with casts; an
        // effect that is not an EditorMusicEffect throws in onEffectChanged and recalculateEffect,
        // while changeEffectSelection turns it into null.
        binding.timelineEffectEditorVideoTimelineView.setActionCallback(object :
            TimelineContainerView.ActionCallback {
            override val minEffectDurationMs: Long
                get() = viewModel.musicEditorConfig.minAudioDurationMs

            // Scaling, time pointers and timeline count increment are turned off for this editor.
            override val supportsScale: Boolean = false
            override val supportsTimePointers: Boolean = false
            override val supportsTimelineCountIncrement: Boolean = false

            override fun onVideoRangeClicked(range: VideoRecordRange) {

            }

            override fun onLoadThumbs(thumbParams: ThumbParams) {
                viewModel.requestThumbs(thumbParams, videoRanges.data)
            }

            override fun onPositionChanged(
                positionMs: Long,
                pauseVideo: Boolean,
                fromUser: Boolean,
            ) {
                // Converts the position to Int milliseconds, for example 12_500L becomes 12500.
                viewModel.setVideoPosition(positionMs.toInt(), pauseVideo, fromUser)
            }

            override val aspectRatio: Float
                get() = viewModel.provideThumbAspect()

            override fun onEffectChanged(effect: TimedEffect) {
                viewModel.updateEffect(effect as EditorMusicEffect)
            }

            override fun recalculateEffect(effect: TimedEffect): TimedEffect {
                return viewModel.recalculateEffect(effect as EditorMusicEffect) as TimedEffect
            }

            override fun changeEffectSelection(effect: TimedEffect?) {
                viewModel.changeEffectSelection(effect as? EditorMusicEffect)
            }

            // Every change redraws the effect view at once.
            override fun shouldUpdateEffectViewImmediately(effect: TimedEffect): Boolean {
                return true
            }

            override fun onActionStarted(action: TimelineAction) {
                viewModel.onTimelineActionStarted()
            }

            override fun getFormattedDuration(durationMs: Long): String {
                return viewModel.timelineDurationFormatter.format(durationMs)
            }

            override fun incrementTimelineCount(topIncrement: Boolean) {

            }
        })

        binding.timelineEffectEditorVideoTimelineView.setTimelineViewProvider(
            lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
                getKoinScope().get<TimelineViewProvider>(qualifier = named("musicEffectTimelineViewProvider"))
            }.value
        )
        // The number of music timelines comes from the editor configuration.
        binding.timelineEffectEditorVideoTimelineView.setTimelineCount(
            viewModel.musicEditorConfig.musicTimelineCount
        )
        binding.timelineEffectEditorVideoTimelineView.showVideoVolume(false)
        // The total length shown is the duration computed over all video ranges.
        binding.timelineEffectEditorVideoTimelineView.updateTotalDuration(videoRanges.data.calculateDuration())

        binding.playbackView.setCallback(playbackControllerCallback)
        binding.timelineEffectEditorVoiceRecordingBtn.setCallback(voiceRecordingButtonCallback)

        // Undo shows the record button again and resets the recording in the view model; the click
        // listener throttles repeated taps.
        binding.voiceRecordingControllerUndoButton.setOneFirePerIntervalClickListener {
            binding.timelineEffectEditorVoiceRecordingBtn.isVisible = true
            viewModel.resetVoiceRecording()
        }

        binding.timelineEffectEditorActionButtonsRecyclerView.adapter = actionButtonsAdapter
        // The first button set is the one for the paused state.
        updateActionButtonsAdapter(false)
        viewModel.setupInitialVideoVolume()
    }

    /**
     * Rebuilds the full button set for the given play state.
     */
    private fun updateActionButtonsAdapter(playing: Boolean) {
        actionButtonsAdapter.buttons = viewModel.getAvailableActions(playing)
    }

    /**
     * Every observer is bound to viewLifecycleOwner, so none outlives the view.
     */
    private fun observeData() = with(binding) {
        viewModel.playState.nonNull().observe(viewLifecycleOwner) {
            playbackView.play(it)
            updateActionButtonsAdapter(it)
        }
        // View states without a branch leave the UI unchanged.
        viewModel.viewState.nonNull().observe(viewLifecycleOwner) {
            when (it) {
                MusicEditorViewModel.MusicEditorViewState.EDIT_MUSIC -> prepareUiToEditMusic()
                MusicEditorViewModel.MusicEditorViewState.START_VOICE_RECORDING -> prepareUiToRecordVoice()
                MusicEditorViewModel.MusicEditorViewState.STOP_VOICE_RECORDING -> prepareUiToEditRecordVoice()
                MusicEditorViewModel.MusicEditorViewState.EDIT_VIDEO_VOLUME -> showEditVolume()
                else -> Unit
            }
        }

        viewModel.playerPositionMsData.nonNull().observe(viewLifecycleOwner) {
            timelineEffectEditorVideoTimelineView.setPlayerPosition(it)
        }
        viewModel.thumbsMetaData.nonNull().observe(viewLifecycleOwner) {
            if (it != null) {
                timelineEffectEditorVideoTimelineView.setThumbsMeta(it)
            }
        }
        // launchWhenStarted pauses collection while the view is below STARTED and resumes it
        // afterwards, so thumbnails are only drawn on a visible view.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.indexedThumbBitmapFlow.collect { indexedThumb ->
                timelineEffectEditorVideoTimelineView.setThumbBitmap(indexedThumb)
            }
        }

        // contentIfNotHandled returns the content only once, so a re-attached observer does not
        // repeat the back handling; with unsaved changes the user must confirm before the editor
        // closes.
        viewModel.backPressedCallback.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.let {
                if (viewModel.containsChanges()) {
                    showExitConfirmationDialog()
                } else {
                    closeMusicEditor()
                }
            }
        }

        // The same event drives the record button animation and starts or stops the applied effect
        // on the timeline at the given position.
        viewModel.applyingVoiceRecording.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.let {
                timelineEffectEditorVoiceRecordingBtn.play(it.isApplying)

                if (it.isApplying) {
                    timelineEffectEditorVideoTimelineView.startApplyingEffect(it.atPosition)
                } else {
                    timelineEffectEditorVideoTimelineView.stopApplyingEffect(it.atPosition)
                }
            }
        }

        // Edit buttons are shown only while at least one effect exists.
        viewModel.effectListData.nonNull().observe(viewLifecycleOwner) {
            timelineEffectEditorVideoTimelineView.submitEffectList(it)
            actionButtonsAdapter.switchEditButtonsVisible(it.isNotEmpty())
        }
        // The enabled edit buttons follow the selected effect, which may be null when nothing is
        // selected.
        viewModel.selectedEffect.observe(viewLifecycleOwner) { effect ->
            timelineEffectEditorVideoTimelineView.setSelectedEffect(effect)
            actionButtonsAdapter.setEnabledEditButtons(
                viewModel.getAvailableActionsForEffect(effect)
            )
        }
        viewModel.effectError.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.let(::showMusicEffectError)
        }
        // The stored system volume is converted back to the user scale for the percent label.
        viewModel.videoVolume.nonNull().observe(viewLifecycleOwner) { volume ->
            val userVolume = volume.toFloat().asUserAudioVolume()
            val volumeText = getString(
                R.string.edit_track_volume_percent,
                userVolume
            )
            timelineEffectEditorVideoTimelineView.setVideoVolumeString(volumeText)
        }
    }

    /**
     * Playback is paused first. A RequestUi result hands the intent to the view model, which later
     * passes the picked track to handleMusicTrack; a Content result goes there directly, and
     * content that is not TrackData becomes null and is ignored.
     */
    private fun pickMusicTrack(action: TimelineEffectEditorAction) {
        viewModel.setPlayState(false)
        val context = requireContext()

        when (
            val result = viewModel.requestTrack(context, action)
        ) {
            is ContentFeatureProvider.Result.RequestUi -> {
                viewModel.handleTrack(WeakReference(this), result.intent) {
                    handleMusicTrack(it)
                }
            }
            is ContentFeatureProvider.Result.Content<*> -> {
                handleMusicTrack(result.content as? TrackData)
            }
            null -> {
                SdkLogger.warning(TAG, "pickMusicTrack : unhandled state - null")
            }
        }
    }

    /**
     * Maps each error to a message; the minimum durations are turned from milliseconds into
     * seconds, for example 3000 becomes 3.0. An unmatched error yields an empty string, and the
     * snackbar is still shown.
     */
    private fun showMusicEffectError(error: EffectError) {

        val errorMsg = when (error) {
            MusicEffectError.VoiceRecordingError ->
                getString(R.string.error_voice_recording_start)
            MusicEffectError.InvalidVoiceRecordingDurationError ->
                getString(
                    R.string.error_invalid_duration_voice_recording,
                    viewModel.musicEditorConfig.minVoiceRecordingMs / 1_000f
                )
            EffectError.InvalidDurationError ->
                getString(
                    R.string.error_invalid_duration_music_track,
                    viewModel.musicEditorConfig.minAudioDurationMs / 1_000f
                )
            MusicEffectError.SourceFileError ->
                getString(R.string.error_voice_recording_delete_file)
            MusicEffectError.TrackLimitReachedError ->
                getString(R.string.error_track_limit, viewModel.musicEditorConfig.maxTracks)
            EffectError.NoSpaceError ->
                getString(R.string.error_no_space)
            MusicEffectError.VoiceEffectError ->
                getString(R.string.music_internal_error)
            else -> ""
        }

        binding.effectEditorParentView.showSnackbar(errorMsg)
    }

    private fun handleProvidedTrack(trackData: TrackData) {
        viewModel.addToTrackList(trackData)
    }

    /**
     * Restores the full editing UI: visible controls at full alpha, clickable action buttons, a
     * clean record button and a multi-track timeline that accepts touch.
     */
    private fun prepareUiToEditMusic() = with(binding) {
        playbackView.isVisible = true
        playbackView.showPlayIcon(true)
        playbackView.showEditIcons(true)
        playbackView.animate().alpha(1f)
        voiceRecordingControllerUndoButton.isVisible = false

        timelineEffectEditorActionButtonsContainer.isVisible = true
        timelineEffectEditorActionButtonsRecyclerView.animate().alpha(1f)
        actionButtonsAdapter.clickable = true

        timelineEffectEditorVoiceRecordingBtn.cleanState()
        timelineEffectEditorVoiceRecordingContainer.isVisible = false

        timelineEffectEditorVideoTimelineView.setEnabledTouch(true)
        timelineEffectEditorVideoTimelineView.animate().alpha(1f)
        timelineEffectEditorVideoTimelineView.setMode(TimelineMode.MULTI)
    }

    /**
     * Recording mode hides the action buttons, locks the timeline in single mode, removes the last
     * applied effect from it and leaves only Close on the playback bar.
     */
    private fun prepareUiToRecordVoice() = with(binding) {
        playbackView.showPlayIcon(false)
        playbackView.showDoneIcon(false)
        playbackView.showCloseIcon(true)
        timelineEffectEditorVoiceRecordingBtn.isVisible = true
        timelineEffectEditorActionButtonsContainer.isVisible = false
        voiceRecordingControllerUndoButton.isVisible = false
        timelineEffectEditorVoiceRecordingContainer.isVisible = true

        timelineEffectEditorVideoTimelineView.setEnabledTouch(false)
        timelineEffectEditorVideoTimelineView.removeLastAppliedEffect()
        timelineEffectEditorVideoTimelineView.setMode(TimelineMode.SINGLE)
    }

    /**
     * After a recording stops, the record button is swapped for Undo and Done and Play come back,
     * while the timeline stays locked.
     */
    private fun prepareUiToEditRecordVoice() = with(binding) {
        timelineEffectEditorVoiceRecordingBtn.isVisible = false
        voiceRecordingControllerUndoButton.isVisible = true
        playbackView.showDoneIcon(true)
        playbackView.showPlayIcon(true)
        timelineEffectEditorVideoTimelineView.setEnabledTouch(false)
    }

    /**
     * With picture-in-picture videos the advanced sheet gets both volumes; otherwise the simple
     * sheet gets only the original volume and its availability. Both use the same tag.
     */
    private fun showEditVolume() {
        val pipVolumeParams = viewModel.pipVolumeParams
        val bottomSheet = if (viewModel.hasPipVideos()) {
            AdvancedAudioVolumeBottomSheet.newInstance(
                params = pipVolumeParams,
            )
        } else {
            EditVolumeBottomSheet.newInstance(
                pipVolumeParams.originalVolume,
                pipVolumeParams.originalAvailable,
            )
        }
        bottomSheet.show(
            childFragmentManager,
            "EditVolumeBottomSheet",
        )
    }

    /**
     * Lets the view model react to the close before the fragment is popped.
     */
    private fun closeMusicEditor() {
        viewModel.onCloseMusicEditor()
        parentFragmentManager.popBackStack()
    }

    /**
     * Only the positive choice discards the changes and closes; any other choice leaves the editor
     * open.
     */
    private fun showExitConfirmationDialog() {
        viewModel.confirmationDialogProvider.show(
            contextRef = WeakReference(requireContext()),
            fragmentManager = childFragmentManager,
            alertType = EditorAlertType.RESET_EFFECTS,
            positiveBlock = {
                viewModel.discardChanges()
                closeMusicEditor()
            }
        )
    }

    companion object {
        internal const val TAG = "MusicEditorFragment"
        const val EXTRA_VIDEO_RANGES = "EXTRA_VIDEO_RANGES"

        @JvmStatic
        fun newInstance(videoRanges: VideoRangeList) = MusicEditorFragment().apply {
            arguments = bundleOf(
                EXTRA_VIDEO_RANGES to videoRanges
            )
        }
    }
}
