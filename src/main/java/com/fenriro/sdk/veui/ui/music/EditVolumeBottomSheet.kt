/*
 * Shows a non-draggable bottom sheet for adjusting video volume with a seek bar, and reports each
 * step to an EditVolumeCallback found on the parent fragment or the host context. The starting
 * volume and whether the controls are enabled come from the arguments that newInstance packs.
 * Views are wired when the dialog is shown. Moving the bar streams values, Done applies them, and
 * the close button or back discards them.
 */
package com.fenriro.sdk.veui.ui.music

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.core.os.bundleOf
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentEditVolumeBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class EditVolumeBottomSheet : BottomSheetDialogFragment() {

    private val binding by viewBinding(FragmentEditVolumeBinding::bind)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_edit_volume, container, false)

    /**
     * Read lazily from the arguments, so they exist only once newInstance or the framework's
     * restore has set them; a missing availability flag counts as false.
     */
    private val volume: Int by lazy(LazyThreadSafetyMode.NONE) { requireArguments().getInt(EXTRA_VOLUME) }
    private val available: Boolean by lazy(LazyThreadSafetyMode.NONE) { requireArguments().getBoolean(EXTRA_AVAILABLE, false) }

    private var callback: EditVolumeCallback? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        // Tapping outside cannot close the sheet, so the only exits are the two buttons and back,
        // and each of them reports to the callback.
        dialog.setCanceledOnTouchOutside(false)

        dialog.setOnShowListener {
            val bottomSheet =
                dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.let {
                val bottomSheetBehavior = BottomSheetBehavior.from(it)

                // A peek height equal to the measured sheet height shows the whole sheet at once,
                // and with dragging off it cannot be collapsed or swiped away.
                bottomSheetBehavior.peekHeight = it.measuredHeight
                bottomSheetBehavior.isDraggable = false
            }

            // Wiring happens on show, when the fragment view behind binding already exists.
            initViews()
        }

        return dialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment takes precedence over the host context; when neither implements the
        // interface the sheet still works, because every callback call is null-safe.
        callback = when {
            parentFragment is EditVolumeCallback -> {
                parentFragment as EditVolumeCallback
            }
            this.context is EditVolumeCallback -> {
                this.context as EditVolumeCallback
            }
            else -> {
                if (this.context == null) {
                    SdkLogger.error(this::class.java.simpleName, "Fragment not attached to host")
                } else {
                    SdkLogger.error(this::class.java.simpleName, "Can not get EditVolumeCallback callback")
                }
                null
            }
        }
    }

    override fun onDetach() {
        // Drops the host reference so nothing is reported after detach.
        callback = null
        super.onDetach()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Closing through back restores the opening volume, like the close button.
        callback?.onVolumeDiscard(if (available) volume else null, true)
    }

    private fun initViews() = with(binding) {
        volumeCloseButton.setOneFirePerIntervalClickListener {
            // dismiss() does not route through onCancel, so the discard is reported here; when the
            // controls are unavailable, null is sent instead of the opening volume.
            callback?.onVolumeDiscard(if (available) volume else null, true)
            dismiss()
        }

        volumeDoneButton.setOneFirePerIntervalClickListener {
            callback?.onVolumeApply()
            dismiss()
        }

        videoVolumeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                callback?.onEditVolumeChangeInProgress(true)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                callback?.onEditVolumeChangeInProgress(false)
            }

            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                // Fires for programmatic changes as well as drags, because fromUser is not
                // checked.
                showVolumeText(progress)

                callback?.onVolumeChanged(progress, true)
            }
        })

        // Runs after the listener is attached, so setting the opening volume, e.g. 40 on a bar at
        // 0, already shows 40% and sends onVolumeChanged(40, true).
        handleControlsState()
    }

    private fun handleControlsState() = with(binding) {
        videoVolumeSeekBar.isEnabled = available
        videoVolumeSeekBar.progress = volume

        videoVolumeValue.isEnabled = available
        videoVolumeTitle.isEnabled = available

        showVolumeText(volume)
    }

    private fun showVolumeText(volume: Int) {
        binding.videoVolumeValue.text = getString(R.string.number_percent, volume)
    }

    companion object {
        const val TAG = "EditVolumeBottomSheet"

        private const val EXTRA_VOLUME = "EXTRA_VOLUME"
        private const val EXTRA_AVAILABLE = "EXTRA_AVAILABLE"

        fun newInstance(
            volume: Int,
            isVideoVolumeControlsAvailable: Boolean
        ) = EditVolumeBottomSheet().apply {
            arguments = bundleOf(
                EXTRA_VOLUME to volume,
                EXTRA_AVAILABLE to isVideoVolumeControlsAvailable,
            )
        }
    }
}
