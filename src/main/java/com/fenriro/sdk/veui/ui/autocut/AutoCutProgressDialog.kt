/*
 * Shows a non-dimming progress dialog whose percentage follows the `downloadingDialogState`
 * LiveData of the shared `AutoCutViewModel`: Started resets to 0, Progress updates the text and
 * bar, and Close dismisses. The `isOpenFromEditor` argument, read in `onCreate`, hides the cancel
 * button and makes the back press also forward `onBackClicked`. The `Callback` is resolved in
 * `onAttach`. `onLoadingCancel` fires from `onDestroyView` and from the back press.
 */
package com.fenriro.sdk.veui.ui.autocut

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentAutocutProgressDialogBinding
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class AutoCutProgressDialog : DialogFragment(R.layout.fragment_autocut_progress_dialog) {
    companion object {
        const val TAG = "AutoCutProgressDialog"

        private const val ARG_OPEN_FROM_EDITOR = "isOpenFromEditor"

        /**
         * Storing the flag in the arguments bundle lets it survive fragment recreation, unlike a
         * constructor parameter.
         */
        fun newInstance(isOpenFromEditor: Boolean) = AutoCutProgressDialog().apply {
            arguments = bundleOf(ARG_OPEN_FROM_EDITOR to isOpenFromEditor)
        }
    }

    /**
     * Koin's `sharedViewModel` scopes to the activity, so this is the same instance the screen
     * driving the download updates.
     */
    private val viewModel: AutoCutViewModel by sharedViewModel()

    private val binding: FragmentAutocutProgressDialogBinding by viewBinding(FragmentAutocutProgressDialogBinding::bind)

    private var isOpenedFromEditor = false
    private var callback: Callback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments the flag stays false, so the cancel button is shown.
        isOpenedFromEditor = arguments?.getBoolean(ARG_OPEN_FROM_EDITOR) ?: false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment takes precedence over the host context as the callback
        callback = when {
            parentFragment is Callback -> parentFragment as Callback
            this.context is Callback -> this.context as Callback
            else -> {
                if (this.context == null) {
                    SdkLogger.error(this::class.java.simpleName, "Fragment not attached to host")
                } else {
                    SdkLogger.error(this::class.java.simpleName, "Can not get ${Callback::class.java.simpleName} callback")
                }
                // With no callback, the cancel and back events are logged once here and then
                // dropped.
                null
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // From the editor the cancel button is hidden, so only the back press or a Close state can
        // close the dialog.
        binding.cancelButton.isVisible = !isOpenedFromEditor
        binding.cancelButton.setOneFirePerIntervalClickListener {
            dismiss()
        }

        // Observing with `viewLifecycleOwner` stops updates once the view is destroyed.
        viewModel.downloadingDialogState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is DownloadingDialogState.Close -> dismiss()
                is DownloadingDialogState.Started -> setProgress(0)
                is DownloadingDialogState.Progress -> setProgress(state.progress)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This runs on every view teardown, including dismissal by Close or the cancel button.
        callback?.onLoadingCancel()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = object : Dialog(requireActivity(), theme) {
        // Back is handled here instead of cancelling the dialog. It dismisses the dialog first,
        // then notifies the callback.
        override fun onBackPressed() {
            dismiss()
            callback?.onLoadingCancel()
            if (isOpenedFromEditor) callback?.onBackClicked()
        }
    }.apply {
        setCanceledOnTouchOutside(false)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.setBackgroundDrawableResource(R.drawable.progress_dialog_background)
    }

    private fun setProgress(progress: Int) {
        // For example, progress 42 fills the `number_percent` string with 42 and sets the bar to
        // 42.
        binding.progressNumber.text = getString(R.string.number_percent, progress)
        binding.progressBar.progress = progress
    }

    interface Callback {
        fun onBackClicked()
        fun onLoadingCancel()
    }
}
