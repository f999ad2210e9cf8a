/*
 * Singleton callback with an empty body, so invoking it changes nothing.
 */
package com.fenriro.sdk.cameraui.ui

internal object ShowConfirmationDialogNoOp3 : () -> Unit {
    override fun invoke() {
    }
}
