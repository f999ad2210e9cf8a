package com.fenriro.sdk.core.ui.ext

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.core.ui.InfoAlertDialogFragment

/**
 * Adds [fragment] over the content of [containerViewId]. The step goes to the back stack under
 * [tag], so back removes the fragment again; with [commitNow] it is carried out before this
 * returns.
 */
fun FragmentManager.addFragment(
    fragment: Fragment,
    tag: String?,
    @IdRes containerViewId: Int,
    commitNow: Boolean = false
) {
    beginTransaction()
        .add(containerViewId, fragment, tag)
        .addToBackStack(tag)
        .commit()
    if (commitNow) {
        executePendingTransactions()
    }
}

/**
 * Replaces the content of [containerViewId] with [fragment]. With [addNewFragment] the step goes
 * to the back stack under [tag]; with [commitNow] it is carried out before this returns.
 */
fun FragmentManager.replaceFragment(
    fragment: Fragment,
    tag: String?,
    @IdRes containerViewId: Int,
    addNewFragment: Boolean,
    commitNow: Boolean = false
) {
    beginTransaction()
        .replace(containerViewId, fragment, tag)
        .apply { if (addNewFragment) addToBackStack(tag) }
        .commit()
    if (commitNow) {
        executePendingTransactions()
    }
}

/**
 * Removes every fragment at once, without adding the step to the back stack.
 */
fun FragmentManager.removeAllFragmentsImmediate() {
    if (fragments.isEmpty()) return
    beginTransaction()
        .apply { fragments.forEach { remove(it) } }
        .commitNowAllowingStateLoss()
}

/**
 * Shows a dialog with [message] and one button titled [buttonText] that runs
 * [positiveCallback]. Back cancels the dialog and runs [onCancel]; with [isCancelable] a touch
 * outside does the same.
 */
fun FragmentManager.showInfoAlertDialog(
    message: String,
    buttonText: String,
    isCancelable: Boolean = true,
    positiveCallback: () -> Unit = {},
    onCancel: () -> Unit = {}
) {
    // A dialog cannot be committed once the state is saved.
    if (isStateSaved) return
    InfoAlertDialogFragment.newInstance(message, buttonText, isCancelable).apply {
        this.positiveCallback = positiveCallback
        this.cancelCallback = onCancel
    }.show(this, InfoAlertDialogFragment.TAG)
}

/**
 * The same dialog, cancelable by a touch outside: [block] runs on the button and [doOnBack] when
 * the dialog is cancelled.
 */
fun FragmentManager.showInfoAlertDialog(
    message: String,
    buttonText: String,
    block: () -> Unit,
    doOnBack: () -> Unit = {}
) {
    showInfoAlertDialog(message, buttonText, true, block, doOnBack)
}
