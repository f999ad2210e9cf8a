/*
 * Runs the editor's controls as one state machine: State says which panel is open, and setState
 * fades panels in and out and shows or hides the actions, back and next buttons to match. A tap
 * either changes state here or goes straight out through Callback; the view model's results come
 * back through the public setters, which only update views. Pressed effects go out through
 * ActionableViewCallback, while startEffect, updateEffect and stopEffect grow a temporary entry
 * that layoutTimelineEffects draws after the applied ones. Each fade keeps its view in
 * animatingViews until the fade ends, which is what isAnimationInProgress reports.
 */
package com.fenriro.sdk.veui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.ParcelUuid
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import java.util.Stack
import androidx.core.view.isVisible
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.ui.widget.TrackCutView
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.ThumbParams
import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.EffectsData
import com.fenriro.sdk.veui.ui.autocut.AutoCutMusicAdapter
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackState
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import kotlin.math.roundToInt

/**
 * The V1 editor's controls over the video: the player's surface and the object effects board, the
 * timeline with the effects applied on it, the actions, the lists of visual, time and mask effects
 * (pressed to apply while the video plays) and of colour filters, the AutoCut music list with its
 * volumes and the adjusting of its track, and the wait notice. It shows what the editor's view
 * model publishes and tells its [Callback] what the user does.
 */
class EditorOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * The effect type ids passed to onOpenEffects, onCancel and onDone are the EFFECT_TYPE_
     * constants. Seek bar callbacks come only from the user's own changes.
     */
    internal interface Callback {
        fun onBack()
        fun onConfirmCancelVisualOrTimeEffects()
        fun onCancel(effectTypeId: Int)
        fun onOpenEffects(effectTypeId: Int)
        fun onOpenStickers()
        fun onOpenText()
        fun onOpenCaptions()
        fun onNext()
        fun onEditMusic()
        fun onColorEffectChecked(checkableEffect: CheckableArEffect)
        fun onTimeLinePositionChanged(msec: Int)
        fun onStopTrackingTimeline()
        fun onStartTrackingTimeline()
        fun onUndo()
        fun onDone(effectTypeId: Int)
        fun onTogglePlay()
        fun onOpenInteractions()
        fun onOpenBlur()
        fun onTrimVideo()
        fun onLoadThumbs(params: ThumbParams)
        fun getThumbAspect(): Float
        fun onLutIntensityChanged(intensity: Float)
        fun onOpenAutoCut()
        fun onDeleteAutoCutTrack()
        fun onAutoCutTrackClicked(autoCutTrack: AutoCutTrackState)
        fun onSaveRecommendedSound()
        fun onDiscardRecommendedSound()
        fun onOriginalVideoVolumeChanged(volume: Int)
        fun onRecommendedSoundVolumeChanged(volume: Int)
        fun onRecommendedSoundsVolumeSave()
        fun onRecommendedSoundsVolumeDiscard()
        fun onAdjustViewCalculated(waveBlocksNumber: Int)
        fun openAutoCutAdjustSound()
        fun changeAutoCutSoundPosition()
        fun onTimelineScrolled(positionMs: Long)
        fun onAutoCutAdjustSoundDiscard()
        fun onAutoCutAdjustSoundSave()
        fun onRecommendedSoundSearch()
    }

    /**
     * One panel state at a time. BOARD and TEXT_EDITOR disable the timeline seek bar, and only
     * NORMAL shows the back and next buttons.
     */
    private enum class State { NORMAL, VISUAL_OR_TIME, COLOR, TEXT_EDITOR, BOARD, AUTO_CUT_MUSIC, AUTO_CUT_ADJUST }

    /**
     * Inflated and attached to this view.
     */
    val binding: ViewEditorOverlayBinding =
        ViewEditorOverlayBinding.inflate(LayoutInflater.from(context), this, true)

    val surfaceHolder: SurfaceHolder
        get() = binding.editorSurfaceView.holder

    private var callback: Callback? = null
    private var actionEffectCallback: ActionableViewCallback? = null
    /**
     * Changed only through setState, which also updates the panels.
     */
    private var state = State.NORMAL
    /**
     * The type of the list opened last; onCancel and onDone report it while in VISUAL_OR_TIME.
     */
    private var openedEffectTypeId = 0
    /**
     * Timeline length that layoutTimelineEffects divides by; set by setDuration.
     */
    private var totalDurationMs = 0
    /**
     * Last position given by setProgressPosition; startEffect opens its entry here.
     */
    private var positionMs = 0
    /**
     * While the user drags the seek bar, setProgressPosition leaves its progress alone, so the
     * thumb does not jump back under the finger.
     */
    private var isTrackingTimeline = false
    private var isEffectApplying = false
    private var timelineEffects: List<TimeLineEntryPosition> = emptyList()
    /**
     * The entry of the effect being pressed, drawn after the applied entries; null when no effect
     * is pressed.
     */
    private var applyingEntry: TimeLineEntryPosition? = null
    private var colorEffects: List<CheckableArEffect> = emptyList()
    /**
     * A set, so a view fading again counts once; it leaves in the end action of its latest fade.
     */
    private val animatingViews = mutableSetOf<View>()
    /**
     * The adjust button switches to the adjusting state here; only a track tap goes straight to
     * the callback.
     */
    private val autoCutMusicAdapter = AutoCutMusicAdapter(
        onItemClicked = { callback?.onAutoCutTrackClicked(it) },
        onAdjustClicked = { openAutoCutAdjustSound() }
    )

    /**
     * The first checked filter, or null when none is checked.
     */
    internal val checkedColorEffect get() = colorEffects.firstOrNull { it.checked }

    /** The views that step aside while a panel is open. */
    internal val actionViews get() = listOf(binding.editorActionsScrollView)

    /** The effects applied since the visual, time or mask list was opened, oldest first. */
    var videoEffectsHistory: List<TimeLineEntryPosition> = emptyList()
        private set

    /**
     * Null when no AutoCut track is named; the button then shows its default label.
     */
    var autoCutTrackName: String? = null
        private set
    internal var autoCutTracks: List<AutoCutTrackState> = emptyList()
        private set

    /**
     * Read-only views of state for the host.
     */
    val isNormalState get() = state == State.NORMAL
    val isColorState get() = state == State.COLOR
    val isTextEditorState get() = state == State.TEXT_EDITOR
    val isVisualOrTimeEffectsState get() = state == State.VISUAL_OR_TIME

    /** A panel or the controls are still fading in or out. */
    val isAnimationInProgress get() = animatingViews.isNotEmpty()

    init {
        with(binding) {
            editorBackView.setOnClickListener { callback?.onBack() }
            editorNextBtn.setOnClickListener { callback?.onNext() }
            editorPlayBtn.setOnClickListener { callback?.onTogglePlay() }
            editorTrimBtn.setOnClickListener { callback?.onTrimVideo() }
            // The visual, time and mask buttons open the same list state, each with its own type
            // id.
            editorActionsView.binding.editorVisualEffectsBtn.setOnClickListener { openEffects(EFFECT_TYPE_VISUAL) }
            editorActionsView.binding.editorTimeEffectsBtn.setOnClickListener { openEffects(EFFECT_TYPE_TIME) }
            editorActionsView.binding.editorMaskEffectsBtn.setOnClickListener { openEffects(EFFECT_TYPE_MASK) }
            // Opening the colour filters changes state only; nothing is asked of the callback.
            editorActionsView.binding.editorLutsEffectsBtn.setOnClickListener { setState(State.COLOR) }
            editorActionsView.binding.editorMusicBtn.setOnClickListener { callback?.onEditMusic() }
            editorActionsView.binding.editorTextBtn.setOnClickListener { callback?.onOpenText() }
            editorActionsView.binding.editorStickersBtn.setOnClickListener { callback?.onOpenStickers() }
            editorActionsView.binding.editorCaptionsBtn.setOnClickListener { callback?.onOpenCaptions() }
            editorActionsView.binding.editorInteractionsBtn.setOnClickListener { callback?.onOpenInteractions() }
            editorActionsView.binding.editorBlurEffectsBtn.setOnClickListener { callback?.onOpenBlur() }
            // With AutoCut applied, its button offers the recommended sounds instead of the themes.
            editorActionsView.binding.editorAutoCutBtn.setOnClickListener {
                if (it.isActivated) setState(State.AUTO_CUT_MUSIC) else callback?.onOpenAutoCut()
            }
            editorAutoCutMusicListView.adapter = autoCutMusicAdapter
            editorAutoCutMusicCancelBtn.setOnClickListener { reset() }
            // Sound and volumes are saved before the list closes; going to NORMAL then fades the
            // AutoCut panels out.
            editorAutoCutMusicDoneBtn.setOnClickListener {
                callback?.onSaveRecommendedSound()
                callback?.onRecommendedSoundsVolumeSave()
                setState(State.NORMAL)
            }
            // fromUser filters out the progress that setRecommendedSoundsVolume sets, so values
            // from the view model do not echo back as changes.
            editorAutoCutOriginalVolumeSeekBar.setOnSeekBarChangeListener(object : SimpleSeekBarListener() {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser) callback?.onOriginalVideoVolumeChanged(progress)
                }
            })
            editorAutoCutSoundVolumeSeekBar.setOnSeekBarChangeListener(object : SimpleSeekBarListener() {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser) callback?.onRecommendedSoundVolumeChanged(progress)
                }
            })
            // Cancel goes through reset, which discards the adjustment and returns to the music
            // list.
            editorAutoCutAdjustCancelBtn.setOnClickListener { reset() }
            // The track view asks for its wave once it knows how many bars it has; where the frame
            // is scrolled to or settles is the track's new start.
            autoCutTrackCutView.setLayoutListener(object : TrackCutView.OnLayoutListener {
                override fun onViewCalculated(blocksNumber: Int) {
                    callback?.onAdjustViewCalculated(blocksNumber)
                }
            })
            autoCutTrackCutView.setTimeChangeListener(object : TrackCutView.OnTimeChangeListener {
                override fun onTimelineScrolled(timeMs: Long) {
                    callback?.onTimelineScrolled(timeMs)
                }

                // A settled selection passes only its position; the range is not used.
                override fun onTimeSelected(positionMs: Long, rangeMs: Long, fromUser: Boolean) {
                    callback?.onTimelineScrolled(positionMs)
                }
            })
            // A saved adjustment returns to the music list rather than to NORMAL.
            editorAutoCutAdjustDoneBtn.setOnClickListener {
                callback?.onAutoCutAdjustSoundSave()
                setState(State.AUTO_CUT_MUSIC)
            }
            editorActionsView.binding.editorViewConfigBtn.setOnClickListener {
                // The button toggles the config text; tapping the text itself hides it.
                viewEditorConfigViewer.root.isVisible = !viewEditorConfigViewer.root.isVisible
            }
            viewEditorConfigViewer.root.setOnClickListener { it.isVisible = false }
            editorUndoBtn.setOnClickListener { callback?.onUndo() }
            // Unlike the colour cancel, this one does not reset here; it only tells the callback.
            editorEffectsCancelBtn.setOnClickListener { callback?.onConfirmCancelVisualOrTimeEffects() }
            editorEffectsDoneBtn.setOnClickListener { done() }
            editorColorsCancelBtn.setOnClickListener { reset() }
            editorColorsDoneBtn.setOnClickListener { done() }
            editorLutIntensitySeekBar.setOnSeekBarChangeListener(object : SimpleSeekBarListener() {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Progress becomes a fraction of the maximum: 50 of 100 gives 0.5.
                    if (fromUser) callback?.onLutIntensityChanged(progress / seekBar.max.toFloat())
                }
            })
            editorTimelineSeekBar.setOnSeekBarChangeListener(object : SimpleSeekBarListener() {
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    // Set before the callback, so a position arriving during the callback already
                    // leaves the thumb alone.
                    isTrackingTimeline = true
                    callback?.onStartTrackingTimeline()
                }

                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // The seek bar's maximum is the duration, so progress is in milliseconds.
                    if (fromUser) callback?.onTimeLinePositionChanged(progress)
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    isTrackingTimeline = false
                    callback?.onStopTrackingTimeline()
                }
            })
            // Laid out again only when its width changes, as the entries' sizes follow it.
            editorTimelineEffectsView.addOnLayoutChangeListener { _, left, _, right, _, oldLeft, _, oldRight, _ ->
                if (right - left != oldRight - oldLeft) post { layoutTimelineEffects() }
            }
            // Thumbnails as high as the strip are asked for whenever its width changes.
            editorThumbsView.addOnLayoutChangeListener { strip, left, top, right, bottom, oldLeft, _, oldRight, _ ->
                val thumbWidth = ((bottom - top) * (callback?.getThumbAspect() ?: 1f)).roundToInt().coerceAtLeast(1)
                // Width is height times aspect, rounded and at least 1 so the division cannot be
                // by zero. At 100px high and aspect 0.5625 a thumb is 56px, and a 1080px strip
                // asks for 1080 / 56 ≈ 19.29 thumbs. Without a callback the aspect is 1.
                if (right - left != oldRight - oldLeft) callback?.onLoadThumbs(ThumbParams(thumbWidth, bottom - top, strip.width / thumbWidth.toDouble(), 1.0))
            }
        }
    }

    internal fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun setActionEffectCallback(callback: ActionableViewCallback) {
        actionEffectCallback = callback
    }

    fun setBoardCallback(callback: BoardView.OnActionCallback) {
        binding.editorBoardView.setOnActionCallback(callback)
    }

    fun setImageLoader(imageLoader: ImageLoader) {
        binding.editorBoardView.setImageLoader(imageLoader)
        // One loader serves both the board and the AutoCut music list.
        autoCutMusicAdapter.imageLoader = imageLoader
    }

    fun setCloseButtonState(closeState: EditorCloseButtonState) {
        binding.editorBackView.setText(
            if (closeState == EditorCloseButtonState.DRAFTS) R.string.veui_editor_close_draft else R.string.veui_editor_close
        )
    }

    fun setConfig(config: String) {
        binding.viewEditorConfigViewer.editorConfigViewerText.text = config
    }

    /**
     * Each flag only shows or hides an action on the actions view.
     */
    fun setSupportsConfigView(supports: Boolean) = binding.editorActionsView.setSupportsConfigView(supports)
    fun setSupportsTimeEffects(supports: Boolean) = binding.editorActionsView.setSupportsTimeEffects(supports)
    fun setSupportsVisualEffects(supports: Boolean) = binding.editorActionsView.setSupportsVisualEffects(supports)
    fun setSupportsMaskEffects(supports: Boolean) = binding.editorActionsView.setSupportsMaskEffects(supports)
    fun setSupportsMusicMixer(supports: Boolean) = binding.editorActionsView.setSupportsMusicMixer(supports)
    fun setSupportsColorEffects(supports: Boolean) = binding.editorActionsView.setSupportsColorEffects(supports)
    fun setSupportsTextOnVideo(supports: Boolean) = binding.editorActionsView.setSupportsTextOnVideo(supports)
    fun setSupportsInteractions(supports: Boolean) = binding.editorActionsView.setSupportsInteractions(supports)
    fun setSupportsStickersInteractions(supports: Boolean) = binding.editorActionsView.setSupportsStickers(supports)
    fun setSupportsBlurEffects(supports: Boolean) = binding.editorActionsView.setSupportsBlurEffects(supports)
    fun setSupportsAutoCut(supports: Boolean) = binding.editorActionsView.setSupportsAutoCut(supports)

    /**
     * Back to the normal state. An open effects list is cancelled first, so the effects applied
     * since it was opened are dropped; so are the recommended sound picked in the AutoCut music list
     * and the volumes set there.
     * Adjusting a track is discarded and goes back to that list.
     */
    fun reset() {
        when (state) {
            State.VISUAL_OR_TIME -> callback?.onCancel(openedEffectTypeId)
            State.COLOR -> callback?.onCancel(EFFECT_TYPE_COLOR)
            State.AUTO_CUT_MUSIC -> {
                callback?.onDiscardRecommendedSound()
                callback?.onRecommendedSoundsVolumeDiscard()
            }
            State.AUTO_CUT_ADJUST -> {
                callback?.onAutoCutAdjustSoundDiscard()
                // Returning here skips the setState(NORMAL) below, so the music list stays open.
                return setState(State.AUTO_CUT_MUSIC)
            }
            else -> {}
        }
        // TEXT_EDITOR, BOARD and NORMAL go back with nothing cancelled.
        setState(State.NORMAL)
    }

    fun onShowTextEditor() = setState(State.TEXT_EDITOR)

    /** The controls step aside while an object effect on the board is handled. */
    fun onShowBoard(show: Boolean) {
        // Hiding the board sets NORMAL directly, without the cancelling that reset does.
        setState(if (show) State.BOARD else State.NORMAL)
        animateControls(!show)
    }

    fun showBoard(show: Boolean) {
        // Visibility only; the state is left to onShowBoard.
        binding.editorBoardView.isVisible = show
    }

    fun allowBoardGestures(allow: Boolean) = binding.editorBoardView.allowGestures(allow)

    /** Fades the actions in or out; the controls follow when the fade starts (in) or ends (out). */
    fun animateControls(show: Boolean) = binding.editorActionsScrollView.fade(
        show, AnimateControlsShow(show, this), AnimateControlsHide(show, this)
    )

    /**
     * Each action view fades with its own start and end.
     */
    fun showActions(show: Boolean) = actionViews.forEach {
        it.fade(show, ShowActionsVisible(show, this), ShowActionsHidden(show, this))
    }

    fun enableClicksOnNavigationButtons(enable: Boolean) {
        // The buttons stay visible and enabled but take no clicks.
        binding.editorBackView.isClickable = enable
        binding.editorNextBtn.isClickable = enable
    }

    fun enableLutProgress() {
        binding.editorLutIntensitySeekBar.isEnabled = true
    }

    fun disableLutProgress() {
        binding.editorLutIntensitySeekBar.isEnabled = false
    }

    /** Brings the checked colour filter into the list's view. */
    fun scrollColorEffectsToChecked(smooth: Boolean) {
        // indexOfFirst gives -1 when nothing is checked; getChildAt then returns null and nothing
        // scrolls. Child order matches colorEffects, as setColorEffects adds buttons in list
        // order.
        val checked = colorEffects.indexOfFirst { it.checked }
        val button = binding.editorColorsListView.getChildAt(checked) ?: return
        // The list's parent must be a HorizontalScrollView, or this cast throws.
        val scrollView = binding.editorColorsListView.parent as HorizontalScrollView
        if (smooth) scrollView.smoothScrollTo(button.left, 0) else scrollView.scrollTo(button.left, 0)
    }

    fun showEditorOptions(show: Boolean) {
        // Actions show only in NORMAL, even when show is true.
        binding.editorActionsScrollView.isVisible = show && state == State.NORMAL
        binding.editorNextBtn.isEnabled = show
        binding.editorPlayBtn.isEnabled = show
    }

    fun showWaitDialog(show: Boolean, dialogState: EditorWaitDialogState) {
        // Any state other than SAVING shows the loading text.
        binding.editorWaitView.setText(
            if (dialogState == EditorWaitDialogState.SAVING) R.string.veui_editor_saving else R.string.veui_editor_loading
        )
        binding.editorWaitView.isVisible = show
    }

    fun changePlayState(isPlaying: Boolean) {
        binding.editorPlayBtn.setText(if (isPlaying) R.string.veui_editor_pause else R.string.veui_editor_play)
    }

    fun setDuration(durationMs: Int) {
        totalDurationMs = durationMs
        // Sets the seek bar's range, so its progress counts milliseconds.
        binding.editorTimelineSeekBar.max = durationMs
        binding.editorDurationText.text = formatTime(durationMs)
        // Entry positions are fractions of the duration, so they are laid out again.
        layoutTimelineEffects()
    }

    fun setProgressPosition(positionMs: Int) {
        this.positionMs = positionMs
        // Skipped while the user drags; the board still follows the position.
        if (!isTrackingTimeline) binding.editorTimelineSeekBar.progress = positionMs
        binding.editorBoardView.setPosition(positionMs.toLong())
    }

    fun setScreenViewport(viewport: GlViewport) = binding.editorBoardView.setScreenViewport(viewport)

    fun setObjectEffects(effects: Set<ObjectEffect>) = binding.editorBoardView.setEffects(effects)

    fun setThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        // The strip shares its width out among the thumbnails it gets, so it needs no sizes.
    }

    /** The thumbnails of each video, in the videos' order, side by side over the timeline's width. */
    fun setThumbs(thumbs: Map<ParcelUuid, List<Bitmap>>) = with(binding.editorThumbsView) {
        // Rebuilt on each call. Each thumb has width 0 and weight 1, so all of them share the
        // strip's width equally, whatever their count.
        removeAllViews()
        thumbs.values.flatten().forEach { thumb ->
            addView(ImageView(context).apply {
                setImageBitmap(thumb)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }
    }

    fun setEffects(data: EffectsData) {
        val list = binding.editorEffectsListView
        // Rebuilt on each call; effectButton gives each button its handlers.
        list.removeAllViews()
        data.effects.forEach { effect -> list.addView(effectButton(effect)) }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun effectButton(effect: Effect): Button = Button(context).apply {
        text = effect.title
        // An effect that still lives on the server is downloaded on tap; the others apply while
        // pressed.
        val needsDownload = effect.typeId == EFFECT_TYPE_MASK && !effect.isLocal
        // A downloading effect's button is disabled, so it can be neither tapped nor pressed.
        isEnabled = !effect.isDownloading
        if (needsDownload) {
            setOnClickListener { actionEffectCallback?.onDownloadEffect(effect) }
        } else {
            // The listener returns true for every event, so the Button's own click handling never
            // runs; the pressed look is set here by hand.
            setOnTouchListener { view, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        view.isPressed = true
                        // Start and stop come in pairs: a cancel stops the effect as an up does.
                        actionEffectCallback?.onStartEffect(effect)
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        view.isPressed = false
                        actionEffectCallback?.onStopEffect(effect)
                    }
                }
                true
            }
        }
    }

    fun setColorEffects(effects: List<CheckableArEffect>) {
        // Kept for checkedColorEffect and for scrolling to the checked button.
        colorEffects = effects
        val list = binding.editorColorsListView
        list.removeAllViews()
        effects.forEach { checkable ->
            list.addView(Button(context).apply {
                text = checkable.arEffect.name
                // The checked filter is shown as selected.
                isSelected = checkable.checked
                isEnabled = !checkable.downloading
                // Only reports the tap; the check shows after the next setColorEffects.
                setOnClickListener { callback?.onColorEffectChecked(checkable) }
            })
        }
        // Once the buttons are laid out; a filter without a LUT has no intensity to set.
        post(SetColorEffectsLutProgress(this))
    }

    /** The applied visual, time and mask effects, drawn over the timeline in their colours. */
    fun updateTimelineEffects(effects: List<TimeLineEntryPosition>) {
        // Replaces the applied entries; the pressing entry, if any, is kept.
        timelineEffects = effects
        layoutTimelineEffects()
    }

    fun setEffectApplying(applying: Boolean) {
        // Done and cancel are off while an effect is applied, so the list cannot close during a
        // press.
        isEffectApplying = applying
        binding.editorEffectsDoneBtn.isEnabled = !applying
        binding.editorEffectsCancelBtn.isEnabled = !applying
    }

    /** An effect is pressed: its entry on the timeline starts at the current position. */
    fun startEffect(color: Int) {
        // Zero-length at first; updateEffect stretches it.
        applyingEntry = TimeLineEntryPosition(positionMs.toLong(), positionMs.toLong(), color)
        layoutTimelineEffects()
    }

    /** The pressed effect reached positionMs. */
    fun updateEffect(positionMs: Int) {
        // Does nothing when no entry is started. The end never goes before the start: start 5000
        // and position 4000 leave a zero-length entry.
        applyingEntry = applyingEntry?.let { it.copy(endMs = maxOf(it.startMs, positionMs.toLong())) }
        layoutTimelineEffects()
    }

    fun stopEffect() {
        // Drops the temporary entry; an applied effect appears again only through
        // updateTimelineEffects.
        applyingEntry = null
        layoutTimelineEffects()
    }

    /** The effect being applied failed in the player: its entry goes. */
    fun removeLastOverlay() {
        applyingEntry = null
        layoutTimelineEffects()
    }

    /** The effects applied since the list was opened, each with its entries on the timeline. */
    fun setEffectsHistory(history: Stack<ArrayList<TimeLineEntryPosition>>) {
        // Groups in stack order, bottom first, each group's entries in their own order.
        videoEffectsHistory = history.flatten()
    }

    fun showUndo(show: Boolean) {
        // INVISIBLE, not GONE, so the button keeps its space and nearby views do not move.
        binding.editorUndoBtn.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    /** Marks the actions whose effects are in the video. */
    internal fun applyEffectsState(applied: EditorViewModel.AppliedEffectsState) =
        binding.editorActionsView.applyEffectsState(applied)

    fun onInteractionAdded(event: Event<ObjectEffect>) {
        event.getContentIfNotHandled()?.let { binding.editorBoardView.updateEffect(it) }
    }

    fun setAutoCutTrackName(name: String?) {
        autoCutTrackName = name
        binding.editorActionsView.binding.editorAutoCutBtn.setDescription(name ?: context.getString(R.string.veui_editor_autocut))
    }

    internal fun setAutoCutTracks(tracks: List<AutoCutTrackState>) {
        autoCutTracks = tracks
        // Kept in autoCutTracks as well as handed to the adapter.
        autoCutMusicAdapter.submitList(tracks)
    }

    /**
     * The scroll waits for submitList's commit callback, so it happens after the new list is
     * applied.
     */
    internal fun setMusicListAndScrollToTop(tracks: List<AutoCutTrackState>) =
        autoCutMusicAdapter.submitList(tracks) { binding.editorAutoCutMusicListView.scrollToPosition(0) }

    /** The AutoCut music list's volumes, in percent; one whose sound is missing can't be changed. */
    fun setRecommendedSoundsVolume(params: AdvancedAudioVolumeParams) = with(binding) {
        // A volume whose sound is missing keeps its value but is disabled.
        editorAutoCutOriginalVolumeSeekBar.progress = params.originalVolume
        editorAutoCutOriginalVolumeSeekBar.isEnabled = params.originalAvailable
        editorAutoCutSoundVolumeSeekBar.progress = params.additionalVolume
        editorAutoCutSoundVolumeSeekBar.isEnabled = params.additionalAvailable
    }
    fun setSoundWave(blocks: List<Float>) = binding.autoCutTrackCutView.setSoundWave(blocks)
    fun setTrackPlaybackPosition(positionMs: Long) = binding.autoCutTrackCutView.setPlaybackPosition(positionMs)

    /** The adjusted track scrolls to its start once its view is laid out again. */
    internal fun setAdjustTrackData(data: EditorViewModel.AdjustTrackData) = with(binding.autoCutTrackCutView) {
        // A listener is added on each call; requestLayout brings the layout pass it waits for.
        addOnLayoutChangeListener(AdjustTrackDataOnLayoutChangeListener(binding, data))
        requestLayout()
    }

    internal fun setAdjustTrackDurations(durations: EditorViewModel.AdjustTrackDurations) =
        binding.autoCutTrackCutView.setDurations(durations.trackDurationMs, durations.videoDurationMs)

    /** While a recommended sound downloads, neither it nor its adjusted start can be saved. */
    fun changeRecommendedSoundControlsEnabling(enabled: Boolean) {
        // Both done buttons follow the same flag.
        binding.editorAutoCutMusicDoneBtn.isEnabled = enabled
        binding.editorAutoCutAdjustDoneBtn.isEnabled = enabled
    }

    /** The track opens over the AutoCut music list, at the start that the editor gives. */
    private fun openAutoCutAdjustSound() {
        // State changes before the callback is told, so the panel starts fading in first; then the
        // editor is asked for the track's position.
        setState(State.AUTO_CUT_ADJUST)
        callback?.openAutoCutAdjustSound()
        callback?.changeAutoCutSoundPosition()
    }

    private fun openEffects(effectTypeId: Int) {
        // History is cleared and undo hidden on each opening, so undo reaches only effects from
        // this opening of the list.
        openedEffectTypeId = effectTypeId
        videoEffectsHistory = emptyList()
        showUndo(false)
        setState(State.VISUAL_OR_TIME)
        callback?.onOpenEffects(effectTypeId)
    }

    private fun done() {
        // Read before setState changes state: COLOR reports EFFECT_TYPE_COLOR, any other state the
        // type of the list opened last. The callback then runs in NORMAL.
        val typeId = if (state == State.COLOR) EFFECT_TYPE_COLOR else openedEffectTypeId
        setState(State.NORMAL)
        callback?.onDone(typeId)
    }

    private fun setState(newState: State) {
        // The old state is kept so that each panel fades only when it is entered or left, not on a
        // repeated setState.
        val oldState = state
        val wasVisualOrTime = oldState == State.VISUAL_OR_TIME
        val isAutoCut = newState == State.AUTO_CUT_MUSIC || newState == State.AUTO_CUT_ADJUST
        state = newState
        with(binding) {
            // The effects list clears and the actions step aside as the panel opens.
            if (newState == State.VISUAL_OR_TIME && !wasVisualOrTime) {
                editorVisualAndTimeEffectsParentView.fade(
                    true, AnimateExpandVisualEffectsStart(binding, this@EditorOverlayView), AnimateExpandVisualEffectsEnd(binding, this@EditorOverlayView)
                )
            } else if (wasVisualOrTime && newState != State.VISUAL_OR_TIME) {
                // Fades out with nothing to do at its start.
                editorVisualAndTimeEffectsParentView.fade(false, {}, AnimateCollapseVisualEffectsEnd(binding, this@EditorOverlayView))
            }
            // Adjusting a track opens over the AutoCut music list, which goes once it has opened.
            if (newState == State.AUTO_CUT_ADJUST) {
                // Entered from the music list, so that list is not faded here.
                editorAutoCutAdjustParentView.fade(
                    true, AnimateExpandAutoCutStateStart(editorAutoCutAdjustParentView, this@EditorOverlayView), AnimateExpandAutoCutStateEnd(binding, this@EditorOverlayView)
                )
            } else if (oldState == State.AUTO_CUT_ADJUST) {
                // Leaving the adjusting state, whatever the new state is.
                editorAutoCutAdjustParentView.fade(false, {}, AnimateCollapseAutoCutStateEnd(editorAutoCutAdjustParentView, this@EditorOverlayView))
            }
            if (newState == State.AUTO_CUT_MUSIC) {
                // Also runs on the way back from adjusting, fading the music list in again.
                editorAutoCutMusicParentView.fade(
                    true, AnimateExpandAutoCutMusicStart(binding, this@EditorOverlayView), AnimateExpandAutoCutMusicEnd(binding, this@EditorOverlayView)
                )
            } else if (!isAutoCut && (oldState == State.AUTO_CUT_MUSIC || oldState == State.AUTO_CUT_ADJUST)) {
                // Moving between AUTO_CUT_MUSIC and AUTO_CUT_ADJUST keeps the list; it fades out
                // only when both are left.
                editorAutoCutMusicParentView.fade(false, {}, AnimateCollapseAutoCutMusicEnd(binding, this@EditorOverlayView))
            }
            // Actions are left alone on entering VISUAL_OR_TIME or an AutoCut state; any other
            // state shows them for NORMAL and hides them otherwise.
            if (newState != State.VISUAL_OR_TIME && !isAutoCut) showActions(newState == State.NORMAL)
            editorColorEffectsParentView.isVisible = newState == State.COLOR
            editorBackView.isVisible = newState == State.NORMAL
            editorNextBtn.isVisible = newState == State.NORMAL
            // The timeline can be dragged in every state except BOARD and TEXT_EDITOR.
            editorTimelineSeekBar.isEnabled = newState != State.BOARD && newState != State.TEXT_EDITOR
        }
    }

    /**
     * Fades the view in or out: [start] runs at once, [end] once the fade is over; while it runs
     * [isAnimationInProgress] holds. A newer fade of the same view takes over from an older one.
     */
    private fun View.fade(show: Boolean, start: () -> Unit, end: () -> Unit) {
        // The cancel stops the older animation without running its end action, so only the latest
        // fade's end runs and removes the view from animatingViews.
        animatingViews += this
        animate().cancel()
        // A hidden view that is to show starts from alpha 0; a visible one fades from its current
        // alpha.
        if (show && !isVisible) alpha = 0f
        start()
        animate().alpha(if (show) 1f else 0f).setDuration(ANIMATION_DURATION_MS).withEndAction {
            animatingViews -= this
            end()
            // end runs before alpha is put back to 1.
            alpha = 1f
        }
    }

    /**
     * Child views are reused: extras are removed from the end and missing ones appended, so entry
     * i always uses child i.
     */
    private fun layoutTimelineEffects() {
        val container = binding.editorTimelineEffectsView
        val entries = timelineEffects + listOfNotNull(applyingEntry)
        while (container.childCount > entries.size) container.removeViewAt(container.childCount - 1)
        while (container.childCount < entries.size) container.addView(View(context))
        // At least 1, so an unset duration cannot divide by zero.
        val total = totalDurationMs.coerceAtLeast(1)
        entries.forEachIndexed { index, entry ->
            val view = container.getChildAt(index)
            // Colour 0 is drawn white.
            view.setBackgroundColor(if (entry.color == 0) Color.WHITE else entry.color)
            // Proportional to the duration: a 1000px container, a 20000ms duration and an entry
            // from 5000 to 7000ms give a left margin of 250 and a width of 100.
            val start = (container.width * entry.startMs / total).toInt()
            val width = (container.width * (entry.endMs - entry.startMs) / total).toInt()
            val params = view.layoutParams as? LayoutParams
            // Widths round down and are at least 1px, so a zero-length entry still shows; params
            // are replaced only when they differ.
            if (params == null || params.width != width.coerceAtLeast(1) || params.leftMargin != start) {
                view.layoutParams = LayoutParams(width.coerceAtLeast(1), LayoutParams.MATCH_PARENT).apply { leftMargin = start }
            }
        }
    }

    /**
     * Minutes are not capped: 3725000ms is 3725 seconds, shown as 62:05.
     */
    private fun formatTime(ms: Int): String {
        val seconds = ms / 1000
        return "%d:%02d".format(seconds / 60, seconds % 60)
    }

    /**
     * Empty defaults, so each listener overrides only what it needs.
     */
    private abstract class SimpleSeekBarListener : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    private companion object {
        /**
         * Type ids passed to the callback; only EFFECT_TYPE_MASK is compared with Effect.typeId,
         * in effectButton.
         */
        const val EFFECT_TYPE_COLOR = 1000
        const val EFFECT_TYPE_MASK = 1001
        const val EFFECT_TYPE_VISUAL = 2001
        const val EFFECT_TYPE_TIME = 2002
        /**
         * The length of every fade in fade.
         */
        const val ANIMATION_DURATION_MS = 200L
    }
}
