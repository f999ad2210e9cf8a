/*
 * Reads the message, button text and touch-outside flag from the arguments bundle that newInstance
 * fills. onCreateDialog makes the window background transparent so the layout gives the dialog its
 * look, and onViewCreated fills the views through the view binding. The two callbacks are plain
 * fields a caller sets after construction, not part of the arguments.
 */
package com.fenriro.sdk.core.ui

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.fenriro.sdk.core.ui.databinding.FragmentDialogInfoAlertBinding
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

/**
 * A dialog with a message and one button. The button runs [positiveCallback]; back, or a touch
 * outside when allowed, cancels the dialog and runs [cancelCallback]. The callbacks do not survive
 * a recreation of the dialog, so a recreated dialog just closes.
 */
class InfoAlertDialogFragment : DialogFragment(R.layout.fragment_dialog_info_alert) {

    /**
     * A null callback means the button or a cancel only closes the dialog.
     */
    internal var positiveCallback: (() -> Unit)? = null
    internal var cancelCallback: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCanceledOnTouchOutside(requireArguments().getBoolean(EXTRA_CANCELABLE))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A restored instance with no positiveCallback was recreated by the system;
        // dismissAllowingStateLoss closes it without the exception dismiss throws once state has
        // been saved.
        if (savedInstanceState != null && positiveCallback == null) {
            dismissAllowingStateLoss()
            return
        }
        val binding = FragmentDialogInfoAlertBinding.bind(view)
        val args = requireArguments()
        binding.alertDescriptionText.text = args.getString(EXTRA_MESSAGE)
        binding.alertOkayButton.text = args.getString(EXTRA_BUTTON_TEXT)
        binding.alertOkayButton.setOneFirePerIntervalClickListener {
            // Dismiss comes first, so the dialog is already closing when positiveCallback runs;
            // dismissing does not call onCancel, so cancelCallback does not also run.
            dismiss()
            positiveCallback?.invoke()
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Reached by back and, when EXTRA_CANCELABLE is true, by a touch outside; the button path
        // dismisses instead and never gets here.
        cancelCallback?.invoke()
    }

    companion object {
        const val TAG = "InfoAlertDialogFragment"

        private const val EXTRA_MESSAGE = "EXTRA_MESSAGE"
        private const val EXTRA_BUTTON_TEXT = "EXTRA_BUTTON_TEXT"
        private const val EXTRA_CANCELABLE = "EXTRA_CANCELABLE"

        /**
         * cancelableOnTouchOutside controls only touches outside the window.
         */
        fun newInstance(
            message: String,
            buttonText: String,
            cancelableOnTouchOutside: Boolean
        ) = InfoAlertDialogFragment().apply {
            arguments = bundleOf(
                EXTRA_MESSAGE to message,
                EXTRA_BUTTON_TEXT to buttonText,
                EXTRA_CANCELABLE to cancelableOnTouchOutside
            )
        }
    }
}
