/*
 * The provider keeps at most one loading dialog, found by TAG. It also keeps the last progress, so
 * a dialog that starts later still shows it. The fragment gets its provider, type and cancel
 * action as plain fields, not arguments. onCreateDialog registers it as shown, so publishProgress
 * reaches its progress bar.
 */
package com.fenriro.sdk.veui.ui.loading

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.LoadingType

/**
 * Shows the loading screen of an import or an export over the screens of [FragmentManager]: the
 * dialog that [dialogFactory] builds for a context (a view holding the views of dialog_loading),
 * with the title and description of its [LoadingType], the progress published, and a cancel
 * button when a cancel action is given.
 */
class LoadingDialogProvider(private val dialogFactory: (Context) -> Dialog) {

    /**
     * This survives between the publish and the dialog's onStart. onStart reads it, so progress
     * published before the dialog appears is not lost.
     */
    private var progress = 0

    fun show(fragmentManager: FragmentManager, type: LoadingType, onCancel: (() -> Unit)? = null) {
        // Any dialog already showing is dismissed first, so only one is ever under TAG.
        hide(fragmentManager)
        progress = 0
        LoadingDialogFragment().also {
            it.provider = this
            it.type = type
            it.onCancel = onCancel
            // Back and outside taps do not close the dialog. Only hide or the cancel button do.
            it.isCancelable = false
        }.show(fragmentManager, TAG)
    }

    /**
     * dismissAllowingStateLoss lets this run even after the host has saved its state.
     */
    fun hide(fragmentManager: FragmentManager) {
        (fragmentManager.findFragmentByTag(TAG) as? DialogFragment)?.dismissAllowingStateLoss()
        shown = null
    }

    fun publishProgress(progress: Int) {
        this.progress = progress
        shown?.showProgress(progress)
    }

    private var shown: LoadingDialogFragment? = null

    internal class LoadingDialogFragment : DialogFragment() {
        var provider: LoadingDialogProvider? = null
        var type: LoadingType = LoadingType.IMPORT
        var onCancel: (() -> Unit)? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // A fragment rebuilt by the system has lost its plain fields, and so its provider. It
            // then closes itself rather than show an empty dialog.
            val provider = provider ?: return super.onCreateDialog(savedInstanceState).also { dismissAllowingStateLoss() }
            provider.shown = this
            return provider.dialogFactory(requireContext())
        }

        override fun onStart() {
            super.onStart()
            val dialog = dialog ?: return
            dialog.findViewById<TextView>(R.id.loadingDialogTitle)?.setText(type.titleResId)
            dialog.findViewById<TextView>(R.id.loadingDialogDescription)?.setText(type.descriptionResId)
            // The cancel button shows only when a cancel action was given. A tap runs the action
            // and then dismisses the dialog.
            dialog.findViewById<View>(R.id.loadingDialogCancelButton)?.apply {
                isVisible = onCancel != null
                setOnClickListener {
                    onCancel?.invoke()
                    dismissAllowingStateLoss()
                }
            }
            // This applies progress that was published before the dialog existed.
            showProgress(provider?.progress ?: 0)
        }

        fun showProgress(progress: Int) {
            dialog?.findViewById<ProgressBar>(R.id.loadingDialogProgressBar)?.progress = progress
        }
    }

    private companion object {
        const val TAG = "LoadingDialog"
    }
}
