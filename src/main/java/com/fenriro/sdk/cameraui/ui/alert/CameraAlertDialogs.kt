/*
 * Builds the camera's alert dialogs on one DialogFragment whose content comes from a builder
 * lambda held in memory. CameraAlertDialogFragment.show creates the fragment, stores the lambda,
 * the cancel action and the cancelable flag, then shows it under TAG. onCreateDialog later lets
 * the lambda fill an AlertDialog.Builder. Both providers go through this path. The gallery reset
 * dialog is a separate fragment that reports back to its parent fragment.
 */
package com.fenriro.sdk.cameraui.ui.alert

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.core.domain.AlertType
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import java.lang.ref.WeakReference

/**
 * A dialog built by [builder] when shown; a dialog recreated without it closes at once.
 */
class CameraAlertDialogFragment : DialogFragment() {

    /**
     * Held only in memory and not saved in the fragment's arguments, so after the fragment is
     * recreated this is null.
     */
    internal var builder: ((AlertDialog.Builder) -> Unit)? = null
    internal var onCancel: () -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogBuilder = AlertDialog.Builder(requireContext())
        // Without a builder there is nothing to show, so the fragment dismisses itself; an empty
        // dialog is still returned because onCreateDialog must return one.
        builder?.invoke(dialogBuilder) ?: dismissAllowingStateLoss()
        return dialogBuilder.create()
    }

    /**
     * Runs when the dialog is canceled by back press or a touch outside, and only if it is
     * cancelable; button clicks dismiss without reaching this.
     */
    override fun onCancel(dialog: android.content.DialogInterface) {
        super.onCancel(dialog)
        onCancel()
    }

    companion object {
        const val TAG = "CameraAlertDialog"

        internal fun show(
            fragmentManager: FragmentManager,
            isCancelable: Boolean,
            onCancel: () -> Unit,
            builder: (AlertDialog.Builder) -> Unit
        ) = CameraAlertDialogFragment().apply {
            this.builder = builder
            this.onCancel = onCancel
            // DialogFragment's isCancelable governs both back press and touches outside the
            // dialog.
            this.isCancelable = isCancelable
        }.show(fragmentManager, TAG)
    }
}

/**
 * The camera's confirmation dialogs: a texts-only alert with a positive and an optional negative
 * button.
 */
class CameraConfirmationDialogProvider : ConfirmationDialogProvider {
    override fun show(
        contextRef: WeakReference<Context>,
        fragmentManager: FragmentManager,
        alertType: AlertType,
        isCancelable: Boolean,
        positiveBlock: () -> Unit,
        negativeBlock: () -> Unit,
        cancelBlock: () -> Unit
    ) = CameraAlertDialogFragment.show(fragmentManager, isCancelable, cancelBlock) { builder ->
        if (alertType.messageResId != 0) builder.setTitle(alertType.messageResId)
        // A resource id of 0 means the text is absent, so the title, message or negative button is
        // left out; the positive button is always added.
        if (alertType.descriptionResId != 0) builder.setMessage(alertType.descriptionResId)
        builder.setPositiveButton(alertType.positiveTextResId) { _, _ -> positiveBlock() }
        if (alertType.negativeTextResId != 0) {
            builder.setNegativeButton(alertType.negativeTextResId) { _, _ -> negativeBlock() }
        }
    }
}

/**
 * Asks whether to discard the session (reset) or to start over on the camera.
 */
class ResetDialogProvider {
    /**
     * canceledOnTouchOutside is passed on as isCancelable, so it also decides whether back press
     * closes the dialog; canceling runs no action.
     */
    fun show(
        fragmentManager: FragmentManager,
        alertType: ResetAlertType,
        canceledOnTouchOutside: Boolean,
        doOnStartOverReset: () -> Unit,
        doOnReset: () -> Unit,
        onPositiveAlertButtonClickListener: () -> Unit,
        onNegativeAlertButtonClickListener: () -> Unit
    ) = CameraAlertDialogFragment.show(fragmentManager, canceledOnTouchOutside, {}) { builder ->
        builder.setTitle(alertType.messageResId)
            .setMessage(alertType.descriptionResId)
            .setPositiveButton(alertType.resetTextResId) { _, _ ->
                onPositiveAlertButtonClickListener()
                // The positive listener runs before the reset itself.
                doOnReset()
            }
            .setNeutralButton(alertType.startOverTextResId) { _, _ -> doOnStartOverReset() }
            .setNegativeButton(alertType.negativeTextResId) { _, _ -> onNegativeAlertButtonClickListener() }
    }
}

/**
 * Asks whether to drop the clips recorded for the gallery; on yes the parent fragment deletes
 * them.
 */
class CameraResetGallerySessionDialogFragment : DialogFragment() {

    /**
     * Implemented by the fragment that hosts this dialog as a child.
     */
    interface Callback {
        fun deleteRecordedVideo()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.alert_reset_gallery_message)
            .setPositiveButton(R.string.alert_reset_gallery_positive) { _, _ ->
                (parentFragment as? Callback)?.deleteRecordedVideo()
            }
            .setNegativeButton(R.string.alert_reset_gallery_negative, null)
            .create()
}
