/*
 * Runs an editor for timed object effects (text, stickers and captions) placed over a video, with
 * a playback surface, a timeline and a board where effects are positioned. User input from the
 * timeline, board, playback controls and action buttons goes to an activity-shared view model, and
 * its LiveData and flows are rendered back into those views. Calls must come in order: onAttach
 * passes the effect uuid, type and captions flag from the arguments and registers the back
 * handler, onViewCreated prepares the player, wires views, observes data and then reports the
 * board size once laid out, and onDestroyView clears the surface and releases the player. Captions
 * and text style editing open as bottom sheets in the activity's fragment manager, looked up again
 * by tag.
 */
package com.fenriro.sdk.veui.ui.`object`

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Size
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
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
import com.fenriro.sdk.veui.data.`object`.ObjectEffectTimelineEditorAction
import com.fenriro.sdk.veui.databinding.FragmentTimelineEditorBinding
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.domain.EffectError
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.TimelineEffectEditorAction
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect.StickerEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect.TextEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.ActionButtonsAdapter
import com.fenriro.sdk.veui.ui.ObjectEffectEditorViewModel
import com.fenriro.sdk.veui.ui.OnObjectEffectEditorActionHandler
import com.fenriro.sdk.veui.ui.OnStickerEffectChangeHandler
import com.fenriro.sdk.veui.ui.OnTextEffectChangeHandler
import com.fenriro.sdk.veui.ui.PlaybackControllerView
import com.fenriro.sdk.veui.ui.captions.CaptionsBottomSheet
import com.fenriro.sdk.veui.ui.captions.CaptionsDeleteDialog
import com.fenriro.sdk.veui.ui.textstyle.TextStyleBottomSheet
import com.fenriro.sdk.veui.ui.widget.BoardView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineAction
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView

import java.lang.ref.WeakReference

import kotlin.reflect.KClass

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

/**
 * Also receives callbacks from the text editor, the sticker picker and the captions delete dialog,
 * and forwards each one to the view model.
 */
class ObjectEffectEditorFragment :
    SdkBaseFragment(R.layout.fragment_timeline_editor),
    OnTextEffectChangeHandler,
    OnStickerEffectChangeHandler,
    CaptionsDeleteDialog.Callback {

    /**
     * Argument keys written by newInstance and read back by the lazy properties and onAttach.
     */
    companion object {
        const val EXTRA_VIDEO_RANGES = "EXTRA_VIDEO_RANGES"
        const val EXTRA_EFFECT_UUID = "EXTRA_EFFECT_UUID"
        const val EXTRA_EFFECT_TYPE = "EXTRA_EFFECT_TYPE"
        const val EXTRA_IS_CAPTIONS = "EXTRA_IS_CAPTIONS"
        const val TAG = "ObjEffEditorFragment"

        /**
         * Only the effect's uuid is stored, null when a new effect is being created, and the type
         * is stored as a Java Class because a Bundle cannot hold a KClass.
         */
        @JvmStatic
        fun newInstance(
            videoRanges: VideoRangeList,
            effect: ObjectEffect?,
            effectType: KClass<out ObjectEffect>,
            isCaptions: Boolean
        ) = ObjectEffectEditorFragment().apply {
            arguments = bundleOf(
                EXTRA_VIDEO_RANGES to videoRanges,
                EXTRA_EFFECT_UUID to effect?.uuid,
                EXTRA_EFFECT_TYPE to effectType.java,
                EXTRA_IS_CAPTIONS to isCaptions
            )
        }
    }

    /**
     * Binding created from the fragment's root view through the generated bind function.
     */
    private val binding: FragmentTimelineEditorBinding by viewBinding(
        FragmentTimelineEditorBinding::bind
    )

    /**
     * Koin's sharedViewModel scopes this to the activity, so the bottom sheets and dialogs opened
     * here can work on the same editor state.
     */
    internal val viewModel: ObjectEffectEditorViewModel by sharedViewModel()
    /**
     * Throws if the ranges argument is missing, so the fragment must be built with newInstance.
     */
    private val videoRanges: VideoRangeList by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<VideoRangeList>(EXTRA_VIDEO_RANGES)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }
    /**
     * Reads back the Class stored as a Serializable by newInstance; this cast is unchecked.
     */
    private val effectType: Class<out ObjectEffect> by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getSerializable(EXTRA_EFFECT_TYPE) as Class<out ObjectEffect>
    }
    /**
     * Defaults to false when the flag is absent.
     */
    private val isCaptions: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getBoolean(EXTRA_IS_CAPTIONS, false)
    }

    /**
     * Registered in onAttach with this fragment as lifecycle owner, so it intercepts back presses
     * only while the fragment's lifecycle allows it.
     */
    private val onBackCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true /*enabled by default*/) {
            override fun handleOnBackPressed() {
                // Unsaved changes lead to a confirmation dialog whose confirm action discards them
                // before closing.
                if (viewModel.containsChanges()) {
                    // Ask user to decide what to do with the changes
                    showExitConfirmationDialog()
                } else {
                    // User doesn't have any changes, just exit
                    closeObjectEditor()
                }
            }
        }

    /**
     * Cancel reuses the back-press logic, so the on-screen cancel button and system back behave
     * the same way.
     */
    private val playbackControllerCallback: PlaybackControllerView.Callback =
        object : PlaybackControllerView.Callback {
            override fun cancel() {
                onBackCallback.handleOnBackPressed()
            }

            override fun switchPlayback() {
                viewModel.changePlayState()
            }

            // Done saves first and then closes without asking for confirmation.
            override fun done() {
                viewModel.saveEffects()
                closeObjectEditor()
            }
        }

    /**
     * Only the parent timeline view receives window insets.
     */
    override val viewsToApplyInsets: Sequence<View?>
        get() = sequenceOf(binding.timelineEffectEditorParentView)

    /**
     * Built lazily, on first use in initView, from the actions the view model allows for this
     * effect type; each button click goes to handleActionButtonClick.
     */
    internal val actionButtonsAdapter: ActionButtonsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        ActionButtonsAdapter(
            viewModel.getAvailableActions(effectType),
            ::handleActionButtonClick
        )
    }

    /**
     * The tag checked here must match the one used when the Style action shows the sheet; while
     * that sheet exists, the callback is dropped silently.
     */
    private fun checkThatSelectionAvailable(callback: () -> Unit) {
        // don't change selection while the text style bottom sheet is open
        val isTextStyleBottomSheetOpen =
            requireActivity().supportFragmentManager.findFragmentByTag("TextStyleBottomSheet") != null
        if (!isTextStyleBottomSheetOpen) {
            callback()
        }
    }

    /**
     * Enables time pointers, scaling and timeline count increments; the minimum duration and
     * thumbnail aspect are read from the view model on every access.
     */
    private val timelineCallback = object : TimelineContainerView.ActionCallback {
        override val supportsTimePointers: Boolean
            get() = true
        override val supportsScale: Boolean
            get() = true
        override val supportsTimelineCountIncrement: Boolean
            get() = true
        override val minEffectDurationMs: Long
            get() = viewModel.getMinEffectDurationMs()
        override val aspectRatio: Float
            get() = viewModel.provideThumbAspect()

        // Thumbnails are requested for all video ranges; results come back through thumbsMetaData
        // and indexedThumbBitmapFlow, observed in observeData.
        override fun onLoadThumbs(thumbParams: ThumbParams) {
            viewModel.requestThumbs(thumbParams, videoRanges.data)
        }

        override fun onPositionChanged(
            positionMs: Long,
            pauseVideo: Boolean,
            fromUser: Boolean
        ) {
            // The Long position is narrowed to Int milliseconds for the view model.
            viewModel.setVideoPosition(positionMs.toInt(), pauseVideo, fromUser)
        }

        // Returning null offers no recalculated effect to the timeline.
        override fun recalculateEffect(effect: TimedEffect): TimedEffect? = null

        override fun shouldUpdateEffectViewImmediately(effect: TimedEffect) = false

        override fun onEffectChanged(effect: TimedEffect) {
            // Unchecked cast; it holds because the timeline is only given lists from
            // getEffectListDataForType, and anything else throws ClassCastException.
            viewModel.updateEffect(effect as ObjectEffect)
        }

        // A null effect, or one that is not an ObjectEffect, is passed on as null.
        override fun changeEffectSelection(effect: TimedEffect?) {
            // don't change selection while the text style bottom sheet is open
            checkThatSelectionAvailable {
                viewModel.changeEffectSelection(effect as? ObjectEffect)
            }
        }

        override fun incrementTimelineCount(topIncrement: Boolean) {
            viewModel.incrementTimelineCount(topIncrement)
        }

        // Every timeline action start is reported the same way, whatever its kind.
        override fun onActionStarted(action: TimelineAction) {
            viewModel.onTimelineActionStarted()
        }

        override fun getFormattedDuration(durationMs: Long): String =
            viewModel.timelineDurationFormatter.format(durationMs)
    }

    /**
     * Selection happens when a gesture starts or on a click, and coordinates are committed only
     * when the gesture ends, because onMove and onDelete are ignored.
     */
    private val boardActionCallback = object : BoardView.OnActionCallback {
        override fun onStartAction(effect: ObjectEffect) {
            checkThatSelectionAvailable {
                viewModel.selectEffect(effect)
            }
        }

        override fun onEndAction(
            effect: ObjectEffect,
            coordinatesParams: ObjectEffectCoordinatesParams
        ) {
            viewModel.updateEffectCoordinates(effect, coordinatesParams)
        }

        // A click on empty board space arrives as null and clears the selection.
        override fun onClick(effect: ObjectEffect?) {
            checkThatSelectionAvailable {
                if (effect != null) {
                    viewModel.selectEffect(effect)
                } else {
                    viewModel.removeEffectSelection()
                }
            }
        }

        override fun getVideoSize(): Size = viewModel.getPreferredVideoSize()

        override fun onMove(
            effect: ObjectEffect,
            coordinatesParams: ObjectEffectCoordinatesParams
        ) {
            // do nothing
        }

        override fun onDelete(effect: ObjectEffect) {
            // do nothing
        }
    }

    /**
     * Every branch that opens another editor pauses playback first, so the preview does not keep
     * running behind it.
     */
    private fun handleActionButtonClick(action: TimelineEffectEditorAction) {
        when (action) {
            is ObjectEffectTimelineEditorAction.AddText -> {
                // The board is hidden while the activity shows the text editor; resetState, called
                // from onTextEditorDone, shows it again.
                if (viewModel.availableToAddEffect()) {
                    viewModel.setPlayState(false)
                    showBoard(false)
                    (requireActivity() as? OnObjectEffectEditorActionHandler)
                        ?.handleAddObjectEffect(TextEffect::class, null)
                }
            }
            is ObjectEffectTimelineEditorAction.AddSticker -> {
                // Unlike AddText, the board stays visible while the sticker picker is open.
                if (viewModel.availableToAddEffect()) {
                    viewModel.setPlayState(false)
                    (requireActivity() as? OnObjectEffectEditorActionHandler)
                        ?.handleAddObjectEffect(StickerEffect::class, null)
                }
            }
            is ObjectEffectTimelineEditorAction.Edit -> {
                // Only a selected TextEffect can be edited; any other selection returns here
                // without pausing playback.
                val effect = viewModel.selectedEffect.value as? TextEffect
                    ?: return

                val effectType = TextEffect::class
                viewModel.setPlayState(false)
                // Captions are edited as a list in the captions sheet after the list is rebuilt
                // from the effects, while plain text reopens the text editor with the existing
                // effect.
                if (effect.isCaptionEffect()) {
                    viewModel.restoreCaptionsListFromEffects()
                    showCaptionsPreviewBottomSheet()
                } else {
                    showBoard(false)
                    (requireActivity() as? OnObjectEffectEditorActionHandler)
                        ?.handleAddObjectEffect(effectType, effect)
                }
            }
            is ObjectEffectTimelineEditorAction.Style -> {
                // Stops any timeline scroll still running before the style sheet opens.
                binding.timelineEffectEditorVideoTimelineView.forceFinishOfScroll()
                viewModel.onOpenTextStyle()
                // This tag is the one checkThatSelectionAvailable looks for to block selection
                // changes.
                TextStyleBottomSheet.newInstance(
                    peekHeight = calculatePeekHeightOfCaptionBottomSheet(),
                    maxHeight = calculateMaxHeightOfCaptionBottomSheet()
                ).show(requireActivity().supportFragmentManager, "TextStyleBottomSheet")
            }
            is ObjectEffectTimelineEditorAction.Delete -> {
                // Does nothing when no effect is selected; for captions the dialog answers through
                // deleteAllCaptions or deleteSelectedCaption.
                val effect = viewModel.selectedEffect.value as? ObjectEffect
                effect?.let {
                    if (effect.isCaptionEffect()) {
                        // Ask what to do with selected or all captions
                        CaptionsDeleteDialog().show(childFragmentManager, "CaptionsDeleteDialog")
                    } else {
                        // delete regular effect
                        viewModel.deleteSelectedEffect()
                    }
                }
            }
            is ObjectEffectTimelineEditorAction.NewCaptions -> {
                // When captions already exist, their playback is paused and the user must confirm;
                // restartCaptions and the sheet then run only on confirm.
                if (viewModel.containsCaptionsEffects()) {
                    viewModel.playCaptions(false)
                    viewModel.confirmationDialogProvider.show(
                        WeakReference(requireContext()),
                        childFragmentManager,
                        EditorAlertType.CREATE_NEW_CAPTIONS,
                        false,
                        {
                            viewModel.restartCaptions()
                            showCaptionsPreviewBottomSheet()
                        }
                    )
                } else {
                    // Allow user to create new captions
                    viewModel.restartCaptions()
                    showCaptionsPreviewBottomSheet()
                }
            }
        }
    }

    /**
     * Height from the top of the playback view down to the bottom of the display, plus the
     * playback view's height; for example, display 2000, top 1700 and height 150 give 450.
     */
    private fun calculatePeekHeightOfCaptionBottomSheet(): Int {
        val rvCoordinates = IntArray(2)
        binding.playbackView.getLocationInWindow(rvCoordinates)
        val rvTopCoordinateY = rvCoordinates[1]
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels
        return screenHeight - rvTopCoordinateY + binding.playbackView.height
    }

    /**
     * Distance from the top of the surface view to the bottom of the timeline parent; for example,
     * parent top 1200 and height 600 give 1800, and a surface top of 200 gives 1600.
     */
    internal fun calculateMaxHeightOfCaptionBottomSheet(): Int {
        // The same array is reused for both location reads, so the first result is saved in
        // deltaParents before the second read.
        val surfaceCoordinates = IntArray(2)
        binding.timelineEffectEditorVideoTimelineParentView.apply {
            getLocationInWindow(surfaceCoordinates)
        }
        val deltaParents = surfaceCoordinates[1] + binding.timelineEffectEditorVideoTimelineParentView.height
        binding.timelineEffectEditorSurfaceView.apply {
            getLocationInWindow(surfaceCoordinates)
        }
        return deltaParents - surfaceCoordinates[1]
    }

    /**
     * Shows the board again after the text editor was opened from the AddText or Edit action.
     */
    override fun resetState() {
        showBoard(true)
    }

    override fun onTextEditorEffectAdded(
        bitmap: Bitmap,
        appearanceParams: TextOnVideoAppearanceParams,
        defaultScale: Float
    ) {
        viewModel.putTextEffect(bitmap, appearanceParams, defaultScale)
    }

    override fun onTextEditorEffectChanged(effect: TextEffect) {
        viewModel.updateTextEffect(effect)
    }

    override fun onTextEditorEffectRemoved(effect: TextEffect) {
        viewModel.deleteEffect(effect)
    }

    override fun onTextEditorDone() {
        resetState()
    }

    override fun onStickerEffectAdded(params: StickerEffectCreationParams) {
        viewModel.putStickerEffect(params)
    }

    /**
     * The init data has to reach the view model before onViewCreated calls prepare and starts
     * observing, which is why it is set here.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val objectEffectData = ObjectEffectEditorViewModel.ObjectEffectData(
            effectUuid = requireArguments().getParcelable(EXTRA_EFFECT_UUID),
            effectType = effectType
        )
        viewModel.setInitEffectData(objectEffectData)
        viewModel.setCaptions(isCaptions)
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaches the player to the surface and the video ranges before the views are wired and
        // observed.
        viewModel.prepare(binding.timelineEffectEditorSurfaceView.holder, videoRanges.data.toList())
        initView()
        observeData()

        // When the layout is already finished, the board size is valid now; otherwise a one-shot
        // listener removes itself at the first layout and reports the size then.
        if (view.isLaidOut && !view.isLayoutRequested) {
            viewModel.setObjectEffectAreaSize(
                Size(
                    binding.timelineEffectEditorBoardView.width,
                    binding.timelineEffectEditorBoardView.height
                )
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
                    v.removeOnLayoutChangeListener(this)
                    viewModel.setObjectEffectAreaSize(
                        Size(
                            binding.timelineEffectEditorBoardView.width,
                            binding.timelineEffectEditorBoardView.height
                        )
                    )
                }

            })
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including a return from another screen.
        viewModel.handleCanceledCaptionsState()
    }

    override fun onStop() {
        super.onStop()
        viewModel.stop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The surface holder is detached before release.
        viewModel.clearPlayerSurfaceHolder(binding.timelineEffectEditorSurfaceView.holder)
        viewModel.release()
    }

    private fun initView() {
        binding.timelineEffectEditorVideoTimelineView.apply {
            setActionCallback(timelineCallback)
            setVideoRanges(videoRanges.data)
            updateTotalDuration(videoRanges.data.calculateDuration())
            // The timeline rows come from a Koin-qualified provider specific to object effects.
            setTimelineViewProvider(inject<TimelineViewProvider>(named("objectEffectTimelineViewProvider")).value)
            setTimelineCount(viewModel.getTimelineCount())
            setMaxVisibleTimelineCount(viewModel.getMaxVisibleTimelineCount())
            showVideoVolume(false)
        }

        binding.playbackView.setCallback(playbackControllerCallback)

        binding.timelineEffectEditorActionButtonsRecyclerView.adapter = actionButtonsAdapter

        // The image loader is built with this fragment's context as its Koin parameter.
        val imageLoader = inject<ImageLoader> { parametersOf(requireContext()) }.value
        binding.timelineEffectEditorBoardView.apply {
            setImageLoader(imageLoader)
            setOnActionCallback(boardActionCallback)
            isVisible = true
        }

        // The captions sheet's peek height depends on the playback view's position, so it is
        // recalculated whenever the timeline's bottom edge moves and the sheet is open.
        binding.timelineEffectEditorVideoTimelineView.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom - oldBottom != 0) {
                val fragment = requireActivity().supportFragmentManager.findFragmentByTag(
                    "CaptionsBottomSheet"
                )
                if (fragment is CaptionsBottomSheet) {
                    // Update peek height of The Caption Bottom Sheet
                    fragment.updatePeekHeight(calculatePeekHeightOfCaptionBottomSheet())
                }
            }
        }
    }

    private fun observeData() {
        viewModel.playState.nonNull().observe(viewLifecycleOwner) {
            binding.playbackView.play(it)
        }

        viewModel.playerPositionMsData.nonNull().observe(viewLifecycleOwner) { positionMs ->
            binding.timelineEffectEditorVideoTimelineView.setPlayerPosition(positionMs)
            binding.timelineEffectEditorBoardView.setPosition(positionMs)
        }

        viewModel.thumbsMetaData.nonNull().observe(viewLifecycleOwner) { videoThumbsMeta ->
            videoThumbsMeta?.let {
                binding.timelineEffectEditorVideoTimelineView.setThumbsMeta(videoThumbsMeta)
            }
        }

        // launchWhenStarted suspends collection while the view is below STARTED, so thumbnails are
        // applied only while visible.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.indexedThumbBitmapFlow.collect { indexedThumb ->
                binding.timelineEffectEditorVideoTimelineView.updateThumb(indexedThumb)
            }
        }

        // The timeline count is set before the list is submitted so the timeline has rows for the
        // effects; edit buttons are shown only while the list is not empty.
        viewModel.getEffectListDataForType(effectType).nonNull().observe(viewLifecycleOwner) { list ->
            binding.timelineEffectEditorVideoTimelineView.setTimelineCount(viewModel.getTimelineCount())
            binding.timelineEffectEditorVideoTimelineView.submitEffectList(list)
            actionButtonsAdapter.switchEditButtonsVisible(list.isNotEmpty())
        }

        // The board gets every effect from effectListData as a set, while the timeline above gets
        // only the list for this effect type.
        viewModel.effectListData.nonNull().observe(viewLifecycleOwner) { list ->
            binding.timelineEffectEditorBoardView.setEffects(list.toSet())
        }

        // Keeps timeline selection and enabled edit buttons in step; null selection disables all
        // of them.
        viewModel.selectedEffect.observe(viewLifecycleOwner) {
            binding.timelineEffectEditorVideoTimelineView.setSelectedEffect(it)
            actionButtonsAdapter.setEnabledEditButtons(getAvailableActionsForEffect(it))
        }

        viewModel.addEffectActionAvailable.nonNull().observe(viewLifecycleOwner) {
            actionButtonsAdapter.switchSourceButtonsEnabled(it)
        }

        // The event is consumed once, so a configuration change does not show the snackbar again.
        viewModel.effectError.observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.let(::showEffectError)
        }

        viewModel.screenViewportData.observe(viewLifecycleOwner) {
            binding.timelineEffectEditorBoardView.setScreenViewport(it)
        }

        // Handled at most once: captions mode starts transcription and opens the captions sheet,
        // other types open their add editor directly, and a text type with captions support opens
        // nothing so the user can choose from the buttons.
        viewModel.initialObjectEditorFlowAction.observe(viewLifecycleOwner) {
            val action = it?.getContentIfNotHandled()
            if (action != null) {
                // Generate captions action
                if (isCaptions) {
                    viewModel.transcribeCaptions()
                    showCaptionsPreviewBottomSheet()
                } else if (!isTextEffectAndCaptionsFeatureSupported()) {
                    (requireActivity() as? OnObjectEffectEditorActionHandler)
                        ?.handleAddObjectEffect(effectType.kotlin, null)
                }
            }
        }
    }

    internal fun showCaptionsPreviewBottomSheet() {
        CaptionsBottomSheet
            .newInstance(
                peekHeight = calculatePeekHeightOfCaptionBottomSheet(),
                maxHeight = calculateMaxHeightOfCaptionBottomSheet()
            )
            .show(requireActivity().supportFragmentManager, "CaptionsBottomSheet")

    }

    private fun isTextEffectAndCaptionsFeatureSupported(): Boolean =
        effectType.kotlin == TextEffect::class
                && viewModel.supportsCaptionsProcessing

    /**
     * Text effects get Edit and Delete, plus Style only for non-caption text when the config
     * supports styles; stickers get only Delete; null or any other type gets none.
     */
    internal fun getAvailableActionsForEffect(effect: ObjectEffect?): List<ObjectEffectTimelineEditorAction> {
        return when (effect) {
            is TextEffect -> {
                val actions = mutableListOf<ObjectEffectTimelineEditorAction>(
                    ObjectEffectTimelineEditorAction.Edit(),
                    ObjectEffectTimelineEditorAction.Delete()
                )
                if (!effect.isCaptionEffect()
                    && viewModel.getEditorConfig().supportsTextStyles) {
                    actions.add(ObjectEffectTimelineEditorAction.Style())
                }
                actions
            }
            is StickerEffect -> listOf(ObjectEffectTimelineEditorAction.Delete())
            else -> emptyList()
        }
    }

    private fun showEffectError(error: EffectError) {
        val message = when (error) {
            is EffectError.InvalidDurationError -> {
                // The minimum duration is turned into seconds for the message; for example, 500 ms
                // gives 0.5.
                val minObjectEffectDuration = viewModel.objectEditorConfig.objectEffectMinDurationMs / 1000f
                getString(R.string.error_invalid_duration_object_effect, minObjectEffectDuration)
            }
            is EffectError.NoSpaceError -> getString(R.string.error_no_space)
            else -> ""
        }
        binding.effectEditorParentView.showSnackbar(message)
    }

    internal fun showBoard(show: Boolean) {
        // isInvisible keeps the board's layout space, so its measured size stays the same while
        // hidden.
        binding.timelineEffectEditorBoardView.isInvisible = !show
    }

    internal fun closeObjectEditor() {
        // Pops the parent fragment manager's most recent back-stack entry.
        parentFragmentManager.popBackStack()
    }

    private fun showExitConfirmationDialog() {
        viewModel.confirmationDialogProvider.show(
            WeakReference(requireContext()),
            childFragmentManager,
            EditorAlertType.RESET_EFFECTS,
            false,
            {
                // Closing waits for discardChanges to call back, so the pop happens only after the
                // discard has run.
                viewModel.discardChanges {
                    closeObjectEditor()
                }
            }
        )
    }

    /**
     * Callback from CaptionsDeleteDialog, opened by the Delete action on a caption.
     */
    override fun deleteAllCaptions() {
        viewModel.deleteAllCaptions()
    }

    override fun deleteSelectedCaption() {
        viewModel.deleteSelectedCaption()
    }
}
