/*
 * Shows a bottom sheet where the user trims, fades and sets the volume of the music effect
 * selected in a shared view model, previewing it through the view model's edit player. Observers
 * of the view model's LiveData push the effect, player position, trimmed range and trimmer data
 * into the views. The trimmer and seek bars send user changes back through the view model's update
 * methods. The player starts in onStart with position updates driving the trimmer cursor, pauses
 * in onStop, and is released on dismiss, when equalizer work is also cancelled.
 */
package com.fenriro.sdk.veui.ui.music

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Range
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.DialogEditTrackBinding
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.effects.getExtendedName
import com.fenriro.sdk.veui.ui.widget.music.MediaTrimmerView
import com.fenriro.sdk.veui.ui.widget.timeline.SeekBarAdapter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlin.ranges.LongRange
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

internal class EditTrackBottomSheet : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "EditTrackBottomSheet"
        fun newInstance(): EditTrackBottomSheet {
            return EditTrackBottomSheet()
        }
    }

    /**
     * Koin's sharedViewModel resolves the view model in the activity's scope, so this sheet shares
     * state and the edit player with the screen that opened it.
     */
    private val viewModel: MusicEditorViewModel by sharedViewModel()

    /**
     * The binding is bound to the fragment's view, so it is only usable between onViewCreated and
     * view destruction.
     */
    private val binding: DialogEditTrackBinding by viewBinding(DialogEditTrackBinding::bind)

    /**
     * Range changes go to the view model whether or not they come from the user; dragging either
     * handle pauses the preview and releasing it resumes playback.
     */
    private val onTrimmerChangeListener = object : MediaTrimmerView.OnTrimmerChangeListener {

        override fun onRangeChanged(contentRange: Range<Float>, fromUser: Boolean) {
            viewModel.onEditableTrackRangeChanged(contentRange)
        }

        override fun onStartTrackingLeftPointer() {
            viewModel.editMusicPlayer.pause()
        }

        override fun onStopTrackingLeftPointer() {
            viewModel.editMusicPlayer.start()
        }

        override fun onStartTrackingRightPointer() {
            viewModel.editMusicPlayer.pause()
        }

        override fun onStopTrackingRightPointer() {
            viewModel.editMusicPlayer.start()
        }

    }

    /**
     * The last effect seen by musicEffectObserver, compared with each new emission to decide
     * whether playback must restart.
     */
    private var currentMusicEffect: EditorMusicEffect? = null

    /**
     * Moving the cursor and the periodic position reports both go to the view model as progress
     * values; dragging the cursor pauses playback until it is released.
     */
    private val onTrimmerCursorChangeListener = object : MediaTrimmerView.OnTrimmerCursorChangeListener {
        override fun onPositionChanged(cursorProgress: Float) {
            viewModel.onEditableTrackCursorPosChanged(cursorProgress)
        }

        override fun onGetCurrentPosition(cursorProgress: Float) {
            viewModel.onEditableTrackCursorPosTimeUpdate(cursorProgress)
        }

        override fun onStartTrackingCursor() {
            viewModel.editMusicPlayer.pause()
        }

        override fun onStopTrackingCursor() {
            viewModel.editMusicPlayer.start()
        }

    }

    /**
     * The trimmer is set up only on the first emission. Playback restarts only when the playUri or
     * the equalizer filterGraph changes, so an emission that only changes volume or fades keeps
     * the current playback. Wave data is applied whenever it is present.
     */
    internal val musicEffectObserver = Observer<EditorMusicEffect> { musicEffect ->
        musicEffect?.let {
            binding.editTrackName.text = musicEffect.getExtendedName()
            if (!binding.trimmerView.isInitialized) {
                setupMusicEffect(musicEffect)
            }
            // With no earlier effect the left side is null, so a track with a non-null playUri
            // counts as new and playback starts.
            val sameTrack = currentMusicEffect?.playUri == musicEffect.playUri
            // This is true only when the track is the same, so a new track always restarts
            // playback even if its equalizer graph matches.
            val sameEqualizer = sameTrack && currentMusicEffect?.equalizerEffect?.filterGraph == musicEffect.equalizerEffect?.filterGraph
            if (!sameEqualizer) {
                playEffect(musicEffect)
            }
            if (musicEffect.waveData != null) {
                setupWaveData(musicEffect)
            }
            currentMusicEffect = musicEffect
        }
    }

    /**
     * Inflates through a clone of the inflater themed with the style from
     * musicEditorTrimViewStyle, so the trimmer views in the layout use that style.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = requireContext()
        val trimViewThemeId = context.getResIdFromAttr(R.attr.musicEditorTrimViewStyle)
        val treatedInflater = inflater.cloneInContext(ContextThemeWrapper(activity, trimViewThemeId))
        return treatedInflater.inflate(R.layout.dialog_edit_track, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.groupOfFades.isVisible = false
        // Done checks the trimmed range first. If it is valid, the sheet stops observing the
        // selected effect before saving, then pauses and dismisses. Otherwise a toast shows the
        // minimum in seconds; for example, 3000 ms is shown as 3.0.
        binding.editTrackDoneBtn.setOneFirePerIntervalClickListener {
            val progressPair = binding.trimmerView.rangePositionsProgress
            if (viewModel.isEffectDurationCorrect(progressPair)) {
                viewModel.selectedEffect.removeObserver(musicEffectObserver)
                viewModel.saveTrimmedMusicTrack(progressPair)
                viewModel.editMusicPlayer.pause()
                dismiss()
            } else {
                val minVoiceRecordingSec = viewModel.musicEditorConfig.minVoiceRecordingMs / 1000F
                Toast.makeText(
                    requireContext(),
                    getString(R.string.edit_track_duration_error, minVoiceRecordingSec),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        binding.editTrackCloseBtn.setOneFirePerIntervalClickListener {
            dismiss()
        }
        binding.trimmerView.setOnTrimmerChangeListener(onTrimmerChangeListener)
        binding.trimmerView.setOnTrimmerCursorChangeListener(onTrimmerCursorChangeListener)
        initScreenViews()
        observeData()
    }

    /**
     * Touching outside does not close the sheet, and a non-hideable behavior keeps it from being
     * dragged away, so only the two buttons dismiss it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnShowListener {
            val bottomSheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.let {
                BottomSheetBehavior.from(it).apply {
                    isHideable = false
                }
            }
        }
        return dialog
    }

    /**
     * Each position update from the player is turned into a progress ratio by the view model and
     * moves the trimmer's player marker.
     */
    override fun onStart() {
        super.onStart()
        viewModel.editMusicPlayer.start()
        viewModel.editMusicPlayer.requestCurrentPositionUpdates {
            binding.trimmerView.setPlayerPositionRatio(viewModel.calculateProgress(it))
        }
    }

    /**
     * Position updates are removed here, so the callback set in onStart never touches the binding
     * while the sheet is stopped.
     */
    override fun onStop() {
        super.onStop()
        viewModel.editMusicPlayer.pause()
        viewModel.editMusicPlayer.removeCurrentPositionUpdates()
    }

    /**
     * Releasing the player here means it must get a source again, through playEffect, before it
     * can be reused.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        viewModel.editMusicPlayer.release()
        viewModel.cancelApplyingEqualizerEffect()
    }

    private fun observeData() {
        viewModel.selectedEffect.observe(viewLifecycleOwner, musicEffectObserver)
        viewModel.selectedSoundPlayerPosData.nonNull().observe(viewLifecycleOwner) { durationMs ->
            binding.audioPositionTextView.text = durationMs.toTimeText()
        }
        // The duration label is the length of the trimmed range; for example, 2000..9500 shows
        // 7500 ms.
        viewModel.selectedMusicTrackPositionMsRange.nonNull().observe(viewLifecycleOwner) { longRange ->
            binding.audioDurationTextView.text = (longRange.last - longRange.first).toTimeText()
            setTrimmerPositionText(longRange)
        }

        // Each trimmer update rewrites the fade labels, caps both fade bars at half the playback
        // duration and converts the volume to a percent; for example, 0.75 becomes 75.
        viewModel.musicTrimmerData.nonNull().observe(viewLifecycleOwner) {
            binding.audioFadeInValueView.text = getString(R.string.edit_track_fade_value, CoreTimeUtils.milli2sec(it.fadeEffect.fadeInDurationMs).toFloat())
            binding.audioFadeOutValueView.text = getString(R.string.edit_track_fade_value, CoreTimeUtils.milli2sec(it.fadeEffect.fadeOutDurationMs).toFloat())
            changeFadeSeekBarLimits(it.playbackDuration)
            val volumePercent = (it.volume * 100).toInt()
            binding.audioVolumeSeekBar.progress = volumePercent
            binding.editTrackVolumePercentView.text = getString(R.string.edit_track_volume_percent, volumePercent)
            binding.trimmerView.handleTrimmerData(it)
        }
    }

    /**
     * Seeds the bars from the current effect if there is one; the fade maximum is half the effect
     * duration, so 10000 ms allows fades up to 5000 ms. The listeners are attached either way.
     */
    private fun initScreenViews() {
        val editEffect = viewModel.selectedEffect.value
        editEffect?.let {
            binding.audioVolumeSeekBar.max = 100
            binding.audioVolumeSeekBar.progress = (it.volume * 100).toInt()
            binding.audioFadeInSeekBar.max = (it.effectDurationMs / 2).toInt()
            binding.audioFadeInSeekBar.progress = it.fadeEffect.fadeInDurationMs.toInt()
            binding.audioFadeOutSeekBar.max = (editEffect.effectDurationMs / 2).toInt()
            binding.audioFadeOutSeekBar.progress = it.fadeEffect.fadeOutDurationMs.toInt()
            binding.audioFadeInValueView.text = getString(R.string.edit_track_fade_value, CoreTimeUtils.milli2sec(it.fadeEffect.fadeInDurationMs).toFloat())
            binding.audioFadeOutValueView.text = getString(R.string.edit_track_fade_value, CoreTimeUtils.milli2sec(it.fadeEffect.fadeOutDurationMs).toFloat())
        }
        // The listeners ignore fromUser, so progress set from code, such as by the
        // musicTrimmerData observer, is also passed back to the view model.
        binding.audioFadeInSeekBar.setOnSeekBarChangeListener(object : SeekBarAdapter() {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                viewModel.updateSelectedTrackFadeIn(progress)
            }
        })
        binding.audioFadeOutSeekBar.setOnSeekBarChangeListener(object : SeekBarAdapter() {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                viewModel.updateSelectedTrackFadeOut(progress)
            }
        })
        binding.audioVolumeSeekBar.setOnSeekBarChangeListener(object : SeekBarAdapter() {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                viewModel.updateSelectedTrackVolume(progress.toFloat() / 100f)
            }
        })
    }

    /**
     * Integer division keeps fade-in plus fade-out within the track; for example, 7001 ms gives
     * each bar a max of 3500.
     */
    internal fun changeFadeSeekBarLimits(trackDurationMs: Long) {
        val maxLimit = (trackDurationMs / 2).toInt()
        binding.audioFadeInSeekBar.max = maxLimit
        binding.audioFadeOutSeekBar.max = maxLimit
    }

    /**
     * Pauses and, if the player still reports playing, releases it before loading the new source.
     * If the trimmer is already set up, it then resends the current range and cursor so the new
     * source follows the trim on screen.
     */
    private fun playEffect(musicEffect: EditorMusicEffect) {
        viewModel.editMusicPlayer.pause()
        if (viewModel.editMusicPlayer.isPlaying) {
            viewModel.editMusicPlayer.release()
        }
        viewModel.editMusicPlayer.setSource(requireContext().applicationContext, musicEffect)
        if (binding.trimmerView.isInitialized) {
            viewModel.onEditableTrackRangeChanged(binding.trimmerView.rangePositionsProgress)
            viewModel.onEditableTrackCursorPosChanged(binding.trimmerView.playerPositionProgress)
        }
        viewModel.editMusicPlayer.start()
    }

    /**
     * The trimmer starts at the effect's span as fractions of the source; for example, a start of
     * 2000 ms, a normal-speed duration of 5000 ms and a source of 20000 ms give 0.1 to 0.35.
     */
    private fun setupMusicEffect(musicEffect: EditorMusicEffect) {
        val startPosition = musicEffect.startOnSourceMs + musicEffect.normalSpeedEffectDurationMs
        binding.trimmerView.init(
            viewModel.minContentRatio, Range(
                musicEffect.startOnSourceMs.toFloat() / musicEffect.sourceDurationMs,
                startPosition.toFloat() / musicEffect.sourceDurationMs
            )
        )
    }

    /**
     * The waveform is scaled to the full source duration, and voice effects get their own timeline
     * background while every other type uses the music one.
     */
    private fun setupWaveData(musicEffect: EditorMusicEffect) {
        binding.trimmerView.setContentData(musicEffect.waveData, musicEffect.sourceDurationMs)
        val background = when (musicEffect.type) {
            MusicEffectType.VOICE -> R.drawable.bg_timeline_voice
            else -> R.drawable.bg_timeline_music
        }
        binding.trimmerView.setCustomBackground(background)
    }

    /**
     * A member extension, so it works only inside this class and always uses the view model's
     * trimmer formatter.
     */
    internal fun Long.toTimeText(): String {
        return viewModel.trimmerDurationFormatter.format(this)
    }

    internal fun setTrimmerPositionText(contentRange: LongRange) {
        // Mode 1 shows the range start, mode 2 the range end
        val leftRightValue = when (binding.trimmerView.mode) {
            1 -> contentRange.first.toTimeText()
            2 -> contentRange.last.toTimeText()
            else -> null
        }
        // Align the position label with the duration text
        binding.trimmerView.setTrimmerPositionCoordinates(binding.audioDurationTextView.y - binding.trimmerView.y )
        // Other modes set the text to null.
        binding.trimmerView.trimmerPositionText = leftRightValue
    }

}
