package com.fenriro.sdk.core.ui.alert

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.core.domain.AlertType
import java.lang.ref.WeakReference

/**
 * Shows a confirmation dialog built from [alertType] (title, description, icon and the texts of a
 * positive and a negative button). [positiveBlock] and [negativeBlock] run on the buttons,
 * [cancelBlock] when the dialog is closed otherwise; [isCancelable] allows closing it by back or a
 * touch outside.
 */
interface ConfirmationDialogProvider {
    fun show(
        contextRef: WeakReference<Context>,
        fragmentManager: FragmentManager,
        alertType: AlertType,
        isCancelable: Boolean = false,
        positiveBlock: () -> Unit = {},
        negativeBlock: () -> Unit = {},
        cancelBlock: () -> Unit = {}
    )
}
