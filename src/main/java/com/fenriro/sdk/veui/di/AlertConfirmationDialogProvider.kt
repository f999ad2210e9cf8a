package com.fenriro.sdk.veui.di

import android.content.Context
import android.util.TypedValue
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.core.domain.AlertType
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import java.lang.ref.WeakReference

/**
 * The confirmation dialog as a plain alert: the type's texts, and its icon when the theme gives
 * one. Back always closes it through cancelBlock; isCancelable allows a touch outside too.
 */
class AlertConfirmationDialogProvider : ConfirmationDialogProvider {

    override fun show(
        contextRef: WeakReference<Context>,
        fragmentManager: FragmentManager,
        alertType: AlertType,
        isCancelable: Boolean,
        positiveBlock: () -> Unit,
        negativeBlock: () -> Unit,
        cancelBlock: () -> Unit
    ) {
        val context = contextRef.get() ?: return
        val icon = TypedValue().takeIf { context.theme.resolveAttribute(alertType.iconResId, it, true) }?.resourceId ?: 0
        AlertDialog.Builder(context)
            .setIcon(icon)
            .setTitle(alertType.messageResId)
            .setMessage(alertType.descriptionResId)
            .setPositiveButton(alertType.positiveTextResId) { _, _ -> positiveBlock() }
            .setNegativeButton(alertType.negativeTextResId) { _, _ -> negativeBlock() }
            .setOnCancelListener { cancelBlock() }
            .create()
            .apply { setCanceledOnTouchOutside(isCancelable) }
            .show()
    }
}
