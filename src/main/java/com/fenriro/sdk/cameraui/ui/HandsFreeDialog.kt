/*
 * Shows a bottom sheet where the user picks a countdown timer entry and, in video mode, a
 * requested recording length on a timeline, then asks the shared CameraViewModel to start
 * recording with a countdown. onViewCreated wires the timer picker, shows or hides the timeline by
 * record mode, sets the timeline bounds and the max label, hooks up the record button, then
 * observes the timer selection. It also applies the already recorded duration once. The min and
 * current-duration labels are placed over the timeline in pixels, using the shared timelineRect.
 * When a view is not laid out yet, that placement waits for a one-shot layout listener.
 */
package com.fenriro.sdk.cameraui.ui

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.View.OnLayoutChangeListener
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.cameraui.databinding.FragmentHandsFreeBinding
import com.fenriro.sdk.cameraui.ui.widget.ItemPickerView
import com.fenriro.sdk.cameraui.ui.widget.VideoDurationTimeline
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.showSnackbar
import java.util.concurrent.TimeUnit
import kotlin.math.max
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.qualifier.named

internal class HandsFreeDialog :
    LayoutBottomSheetDialogFragment(R.layout.fragment_hands_free) {

    /**
     * The binding is only usable while the fragment's view exists, from onViewCreated until
     * onDestroyView.
     */
    private val binding: FragmentHandsFreeBinding by viewBinding(FragmentHandsFreeBinding::bind)

    private val timelineDurationFormatter by inject<DurationFormatter>(named("handsFreeTimelineDurationFormatter"))
    private val timerDurationFormatter by inject<DurationFormatter>(named("handsFreeTimerDurationFormatter"))

    private val cameraViewModel by sharedViewModel<CameraViewModel>()

    /**
     * Scratch rectangle shared by both label positioners; getHitRect overwrites it on every use,
     * so it holds no state between calls.
     */
    private val timelineRect = Rect()
    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the dialog; it
     * is used only to post the recording start after dismiss.
     */
    private val handler: Handler = Handler()

    companion object {
        const val TAG = "HandsFreeDialog"

        @JvmStatic
        fun newInstance(): HandsFreeDialog = HandsFreeDialog()
    }

    /**
     * The order matters: initDialogType sets the timeline group visibility that
     * setRecordedDuration and updatePositionLabel read. initTimeline sets min/max before
     * initTimeLabels and observeData use them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initTimer()
        initDialogType()
        initTimeline()
        initTimeLabels()
        initStartButton()
        observeData()
    }

    /**
     * Runs each time the sheet becomes visible, so the current-duration label is re-placed from
     * the timeline's current requested duration.
     */
    override fun onStart() {
        super.onStart()
        updatePositionLabel(binding.handsFreeTimeline.requestedDurationMs)
    }

    /**
     * Called whenever the view is torn down, including after the record button dismisses the
     * sheet.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        cameraViewModel.resetState()
    }

    /**
     * Each timer state becomes an inflated TextView whose tag is the TimerEntry. That tag is how
     * the selection callback maps a view back to an entry, and how setSelectedByTag finds the view
     * to select.
     */
    private fun initTimer() {
        val timerViews = cameraViewModel.timerStateProvider.timerStates.map {
            val view = requireContext().layoutInflater.inflate(
                R.layout.item_timer_entry,
                binding.handsFreeTimerItemsParent,
                false
            ) as TextView

            view.tag = it
            view.text = timerDurationFormatter.format(it.durationMs)

            view
        }

        binding.handsFreeTimerItemsParent.setItems(timerViews)
        binding.handsFreeTimerItemsParent.clipToOutline = true

        binding.handsFreeTimerItemsParent.setChangeCallback(object : ItemPickerView.ActionCallback {
            override fun onSelectionChanged(view: View) {
                // The cast depends on initTimer having tagged every item; a view without a
                // TimerEntry tag would throw here.
                val timerEntry = view.tag as TimerEntry
                cameraViewModel.setTimerState(timerEntry)
            }
        })
    }

    private fun initDialogType() = with(binding) {
        // A null record mode counts as not video, so the timeline and its labels stay hidden.
        // peekContent reads the event without consuming it.
        val isVideoRecordingMode = cameraViewModel.cameraRecordMode.value?.peekContent() == RecordMode.Video
        handsFreeTimelineGroup.isVisible = isVideoRecordingMode
        handsFreeTimelineCurrentDuration.isVisible = isVideoRecordingMode
        handsFreeTimelineMinDuration.isVisible = isVideoRecordingMode
    }

    private fun initTimeline() = with(binding) {
        handsFreeTimeline.setOnActionCallback(object : VideoDurationTimeline.ActionCallback {
            override fun onRequestedDurationChanged(requestedDurationMs: Long) {
                updatePositionLabel(requestedDurationMs)
            }
        })

        // The timeline's range runs from the shortest allowed chunk to the total recording limit,
        // both taken from the view model.
        handsFreeTimeline.minDurationMs = cameraViewModel.minRecordedChunkVideoDurationMs
        handsFreeTimeline.maxDurationMs = cameraViewModel.maxRecordedTotalVideoDurationsMs
    }

    private fun initStartButton() = with(binding) {
        handsFreeRecordButton.setOneFirePerIntervalClickListener {
            val recordedDuration = cameraViewModel.videoRecordingTimeline.recordedDurationMs()
            // Recording is allowed while the space left can still fit one minimum chunk. With max
            // 60000 ms and min 3000 ms, timeLeft is 57000, so 57000 ms recorded still passes and
            // 57001 ms shows the snackbar. setRecordedDuration uses the same threshold to disable
            // the controls.
            val timeLeft = handsFreeTimeline.maxDurationMs - handsFreeTimeline.minDurationMs
            if (recordedDuration <= timeLeft) {
                dismiss()

                // The requested duration is read before posting, while the binding is still valid.
                // The start request then runs in a later message, after dismiss has been handled.
                val requestedDuration = handsFreeTimeline.requestedDurationMs
                handler.post {
                    cameraViewModel.sendStartRecordingWithCountdown(requestedDuration)
                }
            } else {
                // The dialog's decor view hosts the snackbar so it appears above the sheet; if
                // there is no dialog window, nothing is shown.
                val decorView: View? = dialog?.window?.decorView

                // The limit is passed in seconds as a float; 60000 ms becomes 60.0. toSeconds
                // truncates, so 60500 ms also gives 60.0.
                decorView?.showSnackbar(
                    snackbarAnchor,
                    getString(
                        R.string.err_no_time_left,
                        TimeUnit.MILLISECONDS.toSeconds(cameraViewModel.maxRecordedTotalVideoDurationsMs)
                            .toFloat()
                    )
                )
            }
        }
    }

    private fun initTimeLabels() = with(binding) {
        handsFreeTimelineMaxDuration.text = timelineDurationFormatter.format(handsFreeTimeline.maxDurationMs)
    }

    /**
     * Only non-null timer states reach the picker. The recorded duration below is read once rather
     * than observed, so it stays fixed while the sheet is open.
     */
    private fun observeData() {
        cameraViewModel.timerStateData
            .nonNull()
            .observe(viewLifecycleOwner) {
                binding.handsFreeTimerItemsParent.setSelectedByTag(it)
            }
        setRecordedDuration(cameraViewModel.videoRecordingTimeline.recordedDurationMs())
    }

    private fun setRecordedDuration(recordedDurationMs: Long) = with(binding) {
        val timeLeftBeforeUpdate = handsFreeTimeline.maxDurationMs - handsFreeTimeline.minDurationMs
        // With max 60000 and min 3000, 58000 ms recorded exceeds 57000 and locks the timeline and
        // record button.
        val limitExceeded = recordedDurationMs > timeLeftBeforeUpdate
        handsFreeTimeline.isEnabled = !limitExceeded
        handsFreeRecordButton.isActivated = !limitExceeded
        // Both labels are ANDed with the group's visibility, so they stay hidden outside video
        // mode even when the limit is not exceeded.
        handsFreeTimelineCurrentDuration.isVisible = handsFreeTimelineGroup.isVisible && !limitExceeded
        handsFreeTimelineMinDuration.isVisible = handsFreeTimelineGroup.isVisible && !limitExceeded

        handsFreeTimeline.recordedDurationMs = recordedDurationMs
        // The label shows the larger of the minimum and the recorded duration. With min 3000: 2000
        // recorded shows 3000, and 10000 shows 10000.
        handsFreeTimelineMinDuration.text = timelineDurationFormatter.format(
            max(handsFreeTimeline.minDurationMs, recordedDurationMs)
        )

        // When the timeline already has a final layout, the label is placed at once; otherwise the
        // same placement is deferred to its next layout pass.
        if (ViewCompat.isLaidOut(handsFreeTimeline) && !handsFreeTimeline.isLayoutRequested) {
            handsFreeTimeline.getHitRect(timelineRect)

            val labelHalfWidth = handsFreeTimelineMinDuration.width / 2f
            // The duration is shifted back by the minimum and floored at zero. With min 3000 ms,
            // 10000 ms recorded maps to 7000, and 2000 ms maps to 0.
            val labelPosition = handsFreeTimeline
                .durationToPosition(
                    max(
                        0L,
                        recordedDurationMs - handsFreeTimeline.minDurationMs
                    )
                )

            // This centres the label on the position, then clamps it so the label stays inside the
            // timeline's hit rect. With left 40, right 1040, label width 100 and position 0, the
            // raw value -10 clamps up to 40. The upper bound is 1040 - 100 = 940.
            val labelX = (timelineRect.left - labelHalfWidth + labelPosition)
                .coerceIn(
                    timelineRect.left.toFloat(),
                    timelineRect.right - 2f * labelHalfWidth
                )

            handsFreeTimelineMinDuration.x = labelX
        } else {
            // The listener removes itself on its first call, so it places the label once, using
            // the recordedDurationMs captured here.
            handsFreeTimeline.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)

                    handsFreeTimeline.getHitRect(timelineRect)

                    val labelHalfWidth = handsFreeTimelineMinDuration.width / 2f
                    val labelPosition = handsFreeTimeline
                        .durationToPosition(
                            max(
                                0L,
                                recordedDurationMs - handsFreeTimeline.minDurationMs
                            )
                        )

                    val labelX = (timelineRect.left - labelHalfWidth + labelPosition)
                        .coerceIn(
                            timelineRect.left.toFloat(),
                            timelineRect.right - 2f * labelHalfWidth
                        )

                    handsFreeTimelineMinDuration.x = labelX
                }
            })
        }
    }

    /**
     * Places the current-duration label above the requested point on the timeline, then fades the
     * min and max labels as it approaches them.
     */
    private fun updatePositionLabel(requestedDuration: Long) = with(binding) {
        // In photo mode the timeline group is hidden, so no label is updated.
        if (binding.handsFreeTimelineGroup.isVisible.not()) return@with

        handsFreeTimelineCurrentDuration.text = timelineDurationFormatter
            .format(requestedDuration)

        if (ViewCompat.isLaidOut(handsFreeTimelineCurrentDuration) && !handsFreeTimelineCurrentDuration.isLayoutRequested) {
            handsFreeTimeline.getHitRect(timelineRect)
            // An empty hit rect means the timeline has no size yet, so positioning is skipped.
            if (!timelineRect.isEmpty) {
                val labelHalfWidth = handsFreeTimelineCurrentDuration.width / 2f
                val labelPosition = handsFreeTimeline.durationToPosition(
                    requestedDuration - handsFreeTimeline.minDurationMs
                )

                val labelX = (timelineRect.left - labelHalfWidth + labelPosition
                        ).coerceIn(
                        timelineRect.left.toFloat(),
                        timelineRect.right - 2f * labelHalfWidth
                    )

                handsFreeTimelineCurrentDuration.x = labelX
                // The alpha is the gap between the min label's right edge and the current label's
                // left edge, measured in min-label widths. With the min label at x 40, width 100,
                // and labelX 190, the alpha is (190-40-100)/100 = 0.5. Overlapping labels give
                // zero or less.
                handsFreeTimelineMinDuration.alpha =
                    if (handsFreeTimelineCurrentDuration.isVisible)
                        (labelX - handsFreeTimelineMinDuration.x - handsFreeTimelineMinDuration.width) / handsFreeTimelineMinDuration.width
                    else
                        1f
                // The alpha is the gap between the current label's right edge and the max label's
                // left edge, divided by the max label's width, so the max label fades as the
                // current label slides right.
                handsFreeTimelineMaxDuration.alpha =
                    if (handsFreeTimelineCurrentDuration.isVisible)
                        (handsFreeTimelineMaxDuration.x - labelX - handsFreeTimelineCurrentDuration.width) / handsFreeTimelineMaxDuration.width
                    else
                        1f
            }
        } else {
            // The current label's width is needed for centring, so placement waits for that
            // label's own layout rather than the timeline's.
            handsFreeTimelineCurrentDuration.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    // Detaching on the first callback keeps later layouts from re-placing the
                    // label with this stale requestedDuration.
                    view.removeOnLayoutChangeListener(this)

                    handsFreeTimeline.getHitRect(timelineRect)
                    if (timelineRect.isEmpty.not()) {
                        val labelHalfWidth = handsFreeTimelineCurrentDuration.width / 2f
                        val labelPosition = handsFreeTimeline.durationToPosition(
                            requestedDuration - handsFreeTimeline.minDurationMs
                        )

                        val labelX = (timelineRect.left - labelHalfWidth + labelPosition)
                            .coerceIn(
                                timelineRect.left.toFloat(),
                                timelineRect.right - 2f * labelHalfWidth
                            )

                        handsFreeTimelineCurrentDuration.x = labelX
                        handsFreeTimelineMinDuration.alpha =
                            if (handsFreeTimelineCurrentDuration.isVisible)
                                (labelX - handsFreeTimelineMinDuration.x - handsFreeTimelineMinDuration.width) / handsFreeTimelineMinDuration.width
                            else
                                1f
                        handsFreeTimelineMaxDuration.alpha =
                            if (handsFreeTimelineCurrentDuration.isVisible)
                                (handsFreeTimelineMaxDuration.x - labelX - handsFreeTimelineCurrentDuration.width) / handsFreeTimelineMaxDuration.width
                            else
                                1f
                    }
                }
            })
        }
    }
}
