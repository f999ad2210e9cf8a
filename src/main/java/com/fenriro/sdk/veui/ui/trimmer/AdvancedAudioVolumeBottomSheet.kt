/*
 * Shows a bottom sheet that cannot be cancelled, with one 0..100 seek bar for each sound track
 * that AdvancedAudioVolumeParams marks as available. Each user drag goes straight to a callback
 * found on the parent fragment or else the host context. The view is built in code: a row with
 * Close and Done, then a title and seek bar for the original sound, then one for the additional
 * sound. Done only asks the callback to apply. Close hands back the volumes the sheet opened with
 * so the callback can restore them. Both buttons then dismiss.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.os.bundleOf
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.widget.timeline.SeekBarAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Volumes of a video with picture-in-picture sound: the original sound and the additional one,
 * each 0..100 and shown only when the video has it. Close puts back the volumes it opened with.
 */
internal class AdvancedAudioVolumeBottomSheet : BottomSheetDialogFragment() {

    /**
     * Implemented by the host; when neither the parent fragment nor the context implements it,
     * every call is skipped.
     */
    interface AdvancedAudioVolumeCallback {
        fun onAdvancedVolumeApply()
        /**
         * A null argument means that sound is not available, so only volumes that were shown get
         * restored.
         */
        fun onAdvancedVolumeDiscard(previousOriginalVolume: Int?, previousAdditionalVolume: Int?)
        fun onAdvancedOriginalVolumeChanged(volume: Int)
        fun onAdvancedAdditionalVolumeChanged(volume: Int)
        fun onVolumeChangeInProgress(isInProgress: Boolean)
    }

    companion object {
        private const val EXTRA_PARAMS = "EXTRA_ADVANCED_VOLUME_PARAMS"

        fun newInstance(params: AdvancedAudioVolumeParams) = AdvancedAudioVolumeBottomSheet().apply {
            arguments = bundleOf(EXTRA_PARAMS to params)
        }
    }

    /**
     * Read on first use and throws when the arguments lack the params, so the sheet must be
     * created through newInstance.
     */
    private val params: AdvancedAudioVolumeParams by lazy(LazyThreadSafetyMode.NONE) {
        @Suppress("DEPRECATION")
        requireArguments().getParcelable<AdvancedAudioVolumeParams>(EXTRA_PARAMS)!!
    }

    /**
     * Looked up on each use instead of stored, so it follows the current parent and context.
     */
    private val callback: AdvancedAudioVolumeCallback?
        get() = parentFragment as? AdvancedAudioVolumeCallback ?: context as? AdvancedAudioVolumeCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and taps outside cannot dismiss the sheet, so leaving it goes through Close
        // or Done and the callback hears which one.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFF202020.toInt())
            addView(LinearLayout(context).apply {
                addView(Button(context).apply {
                    id = R.id.advancedVolumeCloseButton
                    setText(R.string.volume_close)
                    setOnClickListener {
                        // takeIf turns an unavailable sound into null; for example, original 70
                        // available with additional unavailable is reported as (70, null).
                        callback?.onAdvancedVolumeDiscard(
                            params.originalVolume.takeIf { params.originalAvailable },
                            params.additionalVolume.takeIf { params.additionalAvailable },
                        )
                        dismiss()
                    }
                })
                // A zero-width spacer with weight 1 takes the spare width and pushes Done to the
                // far end of the row.
                addView(View(context), LinearLayout.LayoutParams(0, 1, 1f))
                addView(Button(context).apply {
                    id = R.id.advancedVolumeDoneButton
                    setText(R.string.editor_done)
                    setOnClickListener {
                        callback?.onAdvancedVolumeApply()
                        dismiss()
                    }
                })
            })
            if (params.originalAvailable) {
                addVolume(this, R.string.video_volume_title, R.id.advancedVolumeOriginalSeekBar, params.originalVolume) {
                    callback?.onAdvancedOriginalVolumeChanged(it)
                }
            }
            if (params.additionalAvailable) {
                addVolume(this, R.string.advanced_volume_additional_title, R.id.advancedVolumeAdditionalSeekBar, params.additionalVolume) {
                    callback?.onAdvancedAdditionalVolumeChanged(it)
                }
            }
        }
    }

    private fun addVolume(parent: LinearLayout, title: Int, seekBarId: Int, volume: Int, onChanged: (Int) -> Unit) {
        val context = parent.context
        parent.addView(TextView(context).apply { setText(title); setTextColor(0xFFFFFFFF.toInt()) })
        parent.addView(SeekBar(context).apply {
            id = seekBarId
            max = 100
            // Set before the listener is attached, so the starting value reaches no callback; a
            // value above 100 shows as 100 because the bar keeps progress within 0..max.
            progress = volume
            setOnSeekBarChangeListener(object : SeekBarAdapter() {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Only drags by the user are reported; progress set in code is ignored.
                    if (fromUser) onChanged(progress)
                }

                // Together with onStopTrackingTouch this brackets each drag with true and then
                // false, so the host can tell when a drag is in progress.
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    callback?.onVolumeChangeInProgress(true)
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    callback?.onVolumeChangeInProgress(false)
                }
            })
        })
    }
}
