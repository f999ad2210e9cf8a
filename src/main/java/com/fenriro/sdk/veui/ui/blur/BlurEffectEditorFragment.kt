/*
 * Runs a timeline-based editor for blur regions over a video. It reads the video ranges and an
 * optional preselected effect UUID from its arguments, then hands them and the surface holder to a
 * view model shared with the activity, which plays the video and owns the effect list. User input
 * comes in through four callback objects: playback controls, action buttons, the timeline
 * container and the board view, and each one forwards to the view model. The view model's LiveData
 * and a thumbnail flow then update the timeline, the board and the buttons. Exiting goes through a
 * back-pressed event that either pops the fragment or first asks for confirmation.
 */
package com.fenriro.sdk.veui.ui.blur

import android.content.Context
import android.os.Bundle
import android.os.ParcelUuid
import android.util.Size
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.ThumbParams
import com.fenriro.sdk.veui.data.blur.BlurEffectTimelineEditorAction
import com.fenriro.sdk.veui.databinding.FragmentTimelineEditorBinding
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.domain.EffectError
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.ActionButtonsAdapter
import com.fenriro.sdk.veui.ui.PlaybackControllerView
import com.fenriro.sdk.veui.ui.widget.BoardView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineAction
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView
import java.lang.ref.WeakReference
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

/**
 * BlurEffectEditorFragment allows to provide actions for editing of blur effects.
 * Blur effect is adjustable by square and circle shape.
 */
class BlurEffectEditorFragment : SdkBaseFragment(R.layout.fragment_timeline_editor) {

    /**
     * newInstance stores its arguments under these keys, and the lazy videoRanges and
     * selectedEffectUuid properties read them back.
     */
    companion object {
        const val TAG = "BlurEditorFragment"

        const val EXTRA_VIDEO_RANGES = "EXTRA_VIDEO_RANGES"
        const val EXTRA_SELECTED_EFFECT_UUID = "EXTRA_SELECTED_EFFECT_UUID"

        /**
         * Creates new instance of [BlurEffectEditorFragment].
         *
         * @param videoRanges selected video ranges.
         * @param selectedEffectUuid uuid of selected blur effect for editing.
         */
        @JvmStatic
        fun newInstance(
            videoRanges: VideoRangeList,
            selectedEffectUuid: ParcelUuid?
        ): BlurEffectEditorFragment {
            return BlurEffectEditorFragment().apply {
                arguments = bundleOf(
                    EXTRA_VIDEO_RANGES to videoRanges,
                    EXTRA_SELECTED_EFFECT_UUID to selectedEffectUuid
                )
            }
        }
    }

    private val binding by viewBinding(FragmentTimelineEditorBinding::bind)
    /**
     * sharedViewModel scopes the instance to the host activity, so effects, selection and player
     * state live in a view model that other fragments of that activity can reach.
     */
    private val viewModel: BlurEffectEditorViewModel by sharedViewModel()

    /**
     * Read on the main thread only, hence no lazy locking; if the ranges are missing, the first
     * access throws IllegalArgumentException, and onViewCreated reaches that access at the latest.
     */
    private val videoRanges by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<VideoRangeList>(EXTRA_VIDEO_RANGES)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    /**
     * Null when no effect was preselected; it is passed unchanged to setInitialSelectedEffect.
     */
    private val selectedEffectUuid by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<ParcelUuid>(EXTRA_SELECTED_EFFECT_UUID)
    }

    override val viewsToApplyInsets: Sequence<View?>
        get() = sequenceOf(binding.timelineEffectEditorParentView)

    private val playbackControllerCallback = object : PlaybackControllerView.Callback {
        // Cancel takes the same route as the system back button, so unsaved changes lead to the
        // confirmation dialog either way.
        override fun cancel() {
            viewModel.handleOnBackPressed()
        }

        override fun switchPlayback() {
            viewModel.changePlayState()
        }

        override fun done() {
            // Done saves and pops straight away, without going through backPressedData or the
            // containsChanges check.
            viewModel.saveEffects()
            closeBlurEffectEditor()
        }
    }

    /**
     * Enabled from creation; because onAttach registers it with this fragment as lifecycle owner,
     * the dispatcher uses it only while the fragment is started.
     */
    private val onBackCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                viewModel.handleOnBackPressed()
            }
        }

    /**
     * Built on first use in initView. Both add actions check availableToAddEffect first, so a tap
     * does nothing while adding is unavailable, separately from the enabled state that
     * addEffectActionAvailable sets.
     */
    private val actionButtonsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        ActionButtonsAdapter(
            viewModel.availableActions,
            { action ->
                when (action) {
                    is BlurEffectTimelineEditorAction.AddCircle -> {
                        if (viewModel.availableToAddEffect()) {
                            viewModel.addBlurEffect(ObjectEffect.BlurEffect.ShapeType.Circle)
                        }
                    }

                    is BlurEffectTimelineEditorAction.AddSquare -> {
                        if (viewModel.availableToAddEffect()) {
                            viewModel.addBlurEffect(ObjectEffect.BlurEffect.ShapeType.Square)
                        }
                    }

                    is BlurEffectTimelineEditorAction.Delete -> {
                        // Acts on the current selection; the selectedEffect observer enables the
                        // edit buttons only while an effect is selected.
                        viewModel.deleteSelectedEffect()
                    }
                }
            }
        )
    }

    /**
     * The timeline widget drives these hooks; the three flags turn on scaling, time pointers and
     * adding timeline rows.
     */
    private val timelineCallback = object : TimelineContainerView.ActionCallback {
        override val supportsScale = true
        override val supportsTimePointers = true
        override val supportsTimelineCountIncrement = true

        override val minEffectDurationMs: Long
            get() = viewModel.minEffectDurationMs

        override val aspectRatio: Float
            get() = viewModel.provideThumbAspect()

        override fun onLoadThumbs(thumbParams: ThumbParams) {
            // Thumbnails are requested over all video ranges; the results come back through
            // thumbsMetaData and indexedThumbBitmapFlow in observeData.
            viewModel.requestThumbs(thumbParams, videoRanges.data)
        }

        override fun onPositionChanged(positionMs: Long, pauseVideo: Boolean, fromUser: Boolean) {
            // The Long position is narrowed with toInt before it reaches the view model.
            viewModel.setVideoPosition(positionMs.toInt(), pauseVideo, fromUser)
        }

        // Neither hook is used here: no recalculated effect is supplied and no immediate view
        // update is requested.
        override fun recalculateEffect(effect: TimedEffect): TimedEffect? = null
        override fun shouldUpdateEffectViewImmediately(effect: TimedEffect): Boolean = false

        override fun onEffectChanged(effect: TimedEffect) {
            // Hard cast: the timeline is only given ObjectEffect.BlurEffect items in observeData,
            // and any other TimedEffect would throw ClassCastException.
            viewModel.updateEffect(effect as ObjectEffect)
        }

        override fun changeEffectSelection(effect: TimedEffect?) {
            // Safe cast, so a null effect or one that is not an ObjectEffect passes null and
            // clears the selection.
            viewModel.changeEffectSelection(effect as? ObjectEffect)
        }

        override fun incrementTimelineCount(topIncrement: Boolean) {
            viewModel.incrementTimelineCount(topIncrement)
        }

        override fun onActionStarted(action: TimelineAction) {
            viewModel.onTimelineActionStarted()
        }

        override fun getFormattedDuration(durationMs: Long): String {
            return viewModel.timelineDurationFormatter.format(durationMs)
        }
    }

    /**
     * The board reports gestures on effect shapes; starting an action or tapping a shape selects
     * it, and coordinate changes go to updateEffectCoordinates on move and to
     * updateCaptionsCoordinates when the action ends.
     */
    private val boardActionCallback = object : BoardView.OnActionCallback {

        override fun onStartAction(effect: ObjectEffect) {
            viewModel.selectEffect(effect)
        }

        override fun onEndAction(
            effect: ObjectEffect,
            coordinatesParams: ObjectEffectCoordinatesParams
        ) {
            viewModel.updateCaptionsCoordinates(effect, coordinatesParams)
        }

        override fun onClick(effect: ObjectEffect?) {
            // A tap with no effect under it clears the selection.
            if (effect != null) {
                viewModel.selectEffect(effect)
            } else {
                viewModel.removeEffectSelection()
            }
        }

        override fun onMove(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) {
            viewModel.updateEffectCoordinates(effect, coordinatesParams)
        }

        override fun onDelete(effect: ObjectEffect) {
            // no op
        }

        override fun getVideoSize(): Size {
            // The board takes the video size from the view model's preferred size.
            return viewModel.getPreferredVideoSize()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registered with this fragment as owner, so the callback is removed when the fragment is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.setInitialSelectedEffect(selectedEffectUuid)
        // The surface holder given here is the same one cleared in onDestroyView.
        viewModel.prepare(binding.timelineEffectEditorSurfaceView.holder, videoRanges.data.toList())
        initView()
        observeData()

        // Width and height are only final once the view is laid out with no pending layout; before
        // the first layout they would read 0, so the size is sent from the first layout change
        // instead.
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
            viewModel.setObjectEffectAreaSize(
                Size(binding.timelineEffectEditorBoardView.width, binding.timelineEffectEditorBoardView.height)
            )
        } else {
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed before use, so the area size is sent once per onViewCreated.
                    v.removeOnLayoutChangeListener(this)
                    viewModel.setObjectEffectAreaSize(
                        Size(binding.timelineEffectEditorBoardView.width, binding.timelineEffectEditorBoardView.height)
                    )
                }
            })
        }
    }

    override fun onStop() {
        super.onStop()

        // Called on every stop; nothing shown here restarts the player on start.
        viewModel.stop()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        viewModel.apply {
            // The holder is detached while binding is still reachable, then the view model
            // releases its resources.
            clearPlayerSurfaceHolder(binding.timelineEffectEditorSurfaceView.holder)
            release()
        }
    }

    /**
     * Sets up the timeline with the ranges, the total duration summed from them, a timeline view
     * provider resolved by Koin qualifier, and the row counts from the view model; volume display
     * is turned off.
     */
    private fun initView() = with(binding) {
        timelineEffectEditorVideoTimelineView.apply {
            setActionCallback(timelineCallback)
            setVideoRanges(videoRanges.data)
            updateTotalDuration(videoRanges.data.calculateDuration())
            setTimelineViewProvider(inject<TimelineViewProvider>(named("objectEffectTimelineViewProvider")).value)
            setTimelineCount(viewModel.getTimelineCount())
            setMaxVisibleTimelineCount(viewModel.getMaxVisibleTimelineCount())
            showVideoVolume(false)
        }
        playbackView.setCallback(playbackControllerCallback)
        timelineEffectEditorActionButtonsRecyclerView.adapter = actionButtonsAdapter
        timelineEffectEditorBoardView.apply {
            // The ImageLoader is resolved with this fragment's context as an injection parameter.
            setImageLoader(inject<ImageLoader> { parametersOf(requireContext()) }.value)
            setOnActionCallback(boardActionCallback)
            visibility = View.VISIBLE
        }
    }

    private fun observeData() = with(binding) {
        // Every LiveData observer is bound to viewLifecycleOwner, so observation ends with the
        // view.
        viewModel.playState.nonNull()
            .observe(viewLifecycleOwner) {
                playbackView.play(it)
            }

        // One position value moves both the timeline cursor and the board, so the shapes follow
        // the frame being shown.
        viewModel.playerPositionMsData.nonNull()
            .observe(viewLifecycleOwner) {
                timelineEffectEditorVideoTimelineView.setPlayerPosition(it)
                timelineEffectEditorBoardView.setPosition(it)
            }

        viewModel.thumbsMetaData.nonNull()
            .observe(viewLifecycleOwner) { meta ->
                meta?.let { timelineEffectEditorVideoTimelineView.setThumbsMeta(it) }
            }

        // launchWhenStarted suspends collection while the view lifecycle is below STARTED.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.indexedThumbBitmapFlow.collect { indexedThumb ->
                timelineEffectEditorVideoTimelineView.setThumbBitmap(indexedThumb)
            }
        }

        // The timeline gets only blur effects, while the board gets the full list as a set. The
        // row count is refreshed before the list is submitted. Edit buttons show only when at
        // least one blur effect exists, so a list with no blur effects hides them.
        viewModel.effectListData.nonNull()
            .observe(viewLifecycleOwner) { effects ->
                val blurEffects = effects.filterIsInstance<ObjectEffect.BlurEffect>()
                timelineEffectEditorVideoTimelineView.setTimelineCount(viewModel.getTimelineCount())
                timelineEffectEditorVideoTimelineView.submitEffectList(blurEffects)
                timelineEffectEditorBoardView.setEffects(effects.toSet())
                actionButtonsAdapter.switchEditButtonsVisible(blurEffects.isNotEmpty())
            }

        viewModel.selectedEffect
            .observe(viewLifecycleOwner) { effect ->
                timelineEffectEditorVideoTimelineView.setSelectedEffect(effect)
                // Delete and the other edit buttons are enabled only while an effect is selected.
                actionButtonsAdapter.switchEditButtonsEnabled(effect != null)
            }

        viewModel.addEffectActionAvailable.nonNull()
            .observe(viewLifecycleOwner) { value ->
                actionButtonsAdapter.switchSourceButtonsEnabled(value)
            }

        viewModel.effectError
            .observe(viewLifecycleOwner) { effectError ->
                effectError?.getContentIfNotHandled()?.let {
                    showEffectError(it)
                }
            }

        viewModel.screenViewportData
            .observe(viewLifecycleOwner) { viewport ->
                timelineEffectEditorBoardView.setScreenViewport(viewport)
            }

        // Each back event is acted on only if its content comes back unhandled; containsChanges
        // then chooses between the confirmation dialog and an immediate pop.
        viewModel.backPressedData.observe(viewLifecycleOwner) {
            it?.getContentIfNotHandled()?.let {
                if (viewModel.containsChanges()) {
                    showExitConfirmationDialog()
                } else {
                    closeBlurEffectEditor()
                }
            }
        }
    }

    private fun closeBlurEffectEditor() {
        parentFragmentManager.popBackStack()
    }

    private fun showExitConfirmationDialog() {
        // The dialog gets a weak reference to the context and the child fragment manager;
        // confirming discards the changes and then pops the editor.
        viewModel.getConfirmationDialogProvider().show(
            contextRef = WeakReference(requireContext()),
            fragmentManager = childFragmentManager,
            alertType = EditorAlertType.RESET_EFFECTS,
            positiveBlock = {
                viewModel.discardChanges()
                closeBlurEffectEditor()
            }
        )
    }

    private fun showEffectError(error: EffectError) {
        val message =
            when (error) {
                // The minimum duration is turned from milliseconds into seconds for the message,
                // for example 1500 ms becomes 1.5.
                EffectError.InvalidDurationError -> {
                    getString(
                        R.string.error_invalid_duration_object_effect,
                        viewModel.objectEditorConfig.objectEffectMinDurationMs.toFloat() / 1000
                    )
                }

                EffectError.NoSpaceError -> getString(R.string.error_no_space)

                else -> {
                    ""
                }
            }
        // The snackbar is anchored to effectEditorParentView.
        binding.effectEditorParentView.showSnackbar(message)
    }
}
