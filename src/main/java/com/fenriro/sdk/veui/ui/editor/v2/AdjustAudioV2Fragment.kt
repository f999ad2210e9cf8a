/*
 * Lets the user shift where an audio track starts against the video, with a sound-wave strip and
 * live preview. On every resume the view model is prepared with the player surface, the edit flag
 * and the track id, and the screen closes if that fails. Only after that are the TrackCutView
 * callbacks attached. Its layout callback scrolls to the initial start and requests wave blocks,
 * which return through LiveData. Scrolling pauses playback and shows the start time, and selecting
 * applies the new position. Done only closes, while Cancel and Back discard the adjustment first,
 * and playback stops on stop and the view model is released on view destruction.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.content.Context
import android.os.Bundle
import android.os.ParcelUuid
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.widget.TrackCutView
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentAdjustAudioV2Binding
import com.fenriro.sdk.veui.ext.asObjectEffectsSet

internal class AdjustAudioV2Fragment : PlayerContentV2Fragment(R.layout.fragment_adjust_audio_v2),
    TrackCutView.OnTimeChangeListener,
    TrackCutView.OnLayoutListener {

    companion object {
        const val TAG = "VEV2AdjustAudio"

        private const val EXTRA_AUDIO_UUID = "EXTRA_AUDIO_UUID"
        private const val EXTRA_EDIT = "EXTRA_EDIT"

        @JvmStatic
        fun newInstance(audioUuid: ParcelUuid, edit: Boolean) = AdjustAudioV2Fragment().apply {
            arguments = bundleOf(
                EXTRA_AUDIO_UUID to audioUuid,
                EXTRA_EDIT to edit
            )
        }
    }

    private val binding by viewBinding(FragmentAdjustAudioV2Binding::bind)

    /**
     * Null when there are no arguments or the key is missing; it is passed to
     * prepareForAdjustTrack unchanged.
     */
    private val audioUuid: ParcelUuid? by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getParcelable(EXTRA_AUDIO_UUID)
    }

    /**
     * Defaults to false when the fragment was created without arguments.
     */
    private val edit: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getBoolean(EXTRA_EDIT) ?: false
    }

    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Disabling first means a second Back press goes to the next dispatcher callback
            // instead of running cancel again.
            isEnabled = false
            cancel()
        }
    }

    override fun provideBindingRoot() = binding.root

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered with the fragment as lifecycle owner, so the dispatcher drops the callback
        // when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SdkLogger.debug(TAG, "onViewCreated")

        initViews()
        observeData()
    }

    override fun onResume() {
        super.onResume()
        // The listeners are attached only after preparation succeeds, so the cut view never
        // reports layout or time changes to an unprepared view model.
        if (viewModel.prepareForAdjustTrack(mergeBinding.surfaceView.holder, edit, audioUuid).not()) {
            close()
            return
        }
        binding.trackCutView.setLayoutListener(this)
        binding.trackCutView.setTimeChangeListener(this)
    }

    override fun onStop() {
        super.onStop()
        viewModel.stopAdjustPlayback()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        SdkLogger.debug(TAG, "onDestroyView")
        viewModel.release()
    }

    private fun initViews() {
        binding.bottomActionsView.run {
            titleView.text = getString(R.string.adjust_adjust)
            doneView.setOnClickListener { close() }
            cancelView.setOnClickListener { cancel() }
        }

        // The board view stays hidden here but still gets viewport, effects and position updates
        // from the observers below.
        mergeBinding.boardView.visibility = View.GONE
    }

    private fun observeData() {
        viewModel.adjustedAudioData
            .nonNull()
            .observe(viewLifecycleOwner) { audio ->
                binding.trackCutView.setDurations(audio.effect.sourceDurationMs, audio.totalVideoDuration)
            }

        viewModel.waveBlocks
            .nonNull()
            .observe(viewLifecycleOwner) { data ->
                binding.trackCutView.setSoundWave(data)
            }
        viewModel.screenViewportData.observe(viewLifecycleOwner) { params ->
            mergeBinding.boardView.setScreenViewport(params.viewPort)
        }

        viewModel.effectsData
            .nonNull()
            .observe(viewLifecycleOwner) { content ->
                content?.let { effects ->
                    mergeBinding.boardView.setEffects(effects.timelineEffects.asObjectEffectsSet())
                }
            }

        viewModel.playerPositionData
            .nonNull()
            .observe(viewLifecycleOwner) { position -> mergeBinding.boardView.setPosition(position) }
    }

    /**
     * Runs once the cut view knows how many wave blocks fit: it scrolls to the starting position,
     * then requests exactly that many blocks, which come back through waveBlocks and setSoundWave.
     */
    override fun onViewCalculated(blocksNumber: Int) {
        binding.trackCutView.scrollToPosition(viewModel.startedAdjustTrackPosition)
        viewModel.requestSoundWave(blocksNumber)
    }

    /**
     * Fires while the timeline moves: playback is paused and the formatted start time replaces the
     * hint.
     */
    override fun onTimelineScrolled(timeMs: Long) {
        SdkLogger.debugInternal(TAG, "onTimelineScrolled = $timeMs")
        viewModel.play(false)
        binding.adjustStartPositionView.text = viewModel.formatDuration(timeMs)
        showHint(false)
    }

    /**
     * Fires when a position is settled: the duration label is refreshed, the hint comes back and
     * the position goes to the view model with fromUser unchanged.
     */
    override fun onTimeSelected(positionMs: Long, rangeMs: Long, fromUser: Boolean) {
        SdkLogger.debugInternal(TAG, "onTimeSelected position = $positionMs, range = $rangeMs, fromUser: $fromUser")
        binding.adjustDurationView.text = viewModel.getAdjustTrackDuration()
        showHint(true)
        viewModel.adjustAudioTrack(positionMs, fromUser)
    }

    /**
     * The hint and the two time labels are never visible at the same time.
     */
    private fun showHint(show: Boolean) {
        binding.run {
            adjustHintView.isVisible = show
            adjustStartPositionView.isVisible = !show
            adjustDurationView.isVisible = !show
        }
    }

    /**
     * Discarding before close is what separates Cancel and Back from Done, which closes and keeps
     * the adjustment.
     */
    private fun cancel() {
        viewModel.discardAdjustedAudioChanges()
        close()
    }
}
