package com.fenriro.sdk.ve.flow

/**
 * A parameterless callback whose invoke has an empty body.
 */
private object ConfirmationDialogFirstCallback : () -> Unit {
    override fun invoke() {}
}
