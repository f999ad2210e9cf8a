package com.fenriro.sdk.core.ui.ext

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import com.fenriro.sdk.core.ui.R
import com.google.android.material.snackbar.Snackbar

fun View.showSnackbar(message: String) {
    Snackbar.make(this, message, Snackbar.LENGTH_LONG).show()
}

fun View.showSnackbar(@StringRes messageRes: Int) {
    showSnackbar(context.getString(messageRes))
}

/**
 * Shows the snackbar above [anchorView].
 */
fun View.showSnackbar(anchorView: View, message: String) {
    Snackbar.make(this, message, Snackbar.LENGTH_LONG)
        .setAnchorView(anchorView)
        .show()
}

/**
 * Shows the snackbar in the window of the dialog, above [anchorView]; nothing without a dialog.
 */
fun Dialog?.showSnackbar(anchorView: View, message: String) {
    this?.window?.decorView?.showSnackbar(anchorView, message)
}

@JvmName("showSnackbarOn")
fun showSnackbar(view: View, @StringRes messageRes: Int) {
    view.showSnackbar(messageRes)
}

/**
 * Shows a short message near the top of the screen, [yOffset] px lower than usual.
 */
@Suppress("DEPRECATION")
fun Context.showTopToast(message: String, yOffset: Int = 0) {
    val textView = TextView(this, null, R.attr.toastStyle, R.style.ToastStyle).apply {
        text = message
    }
    Toast(applicationContext).apply {
        view = textView
        duration = Toast.LENGTH_SHORT
        setGravity(
            Gravity.TOP or Gravity.CENTER_HORIZONTAL,
            0,
            resources.getDimensionPixelSize(R.dimen.top_toast_margin) + yOffset
        )
    }.show()
}

fun Context.showTopToast(@StringRes messageRes: Int, yOffset: Int = 0) {
    showTopToast(getString(messageRes), yOffset)
}
