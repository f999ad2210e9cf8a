/*
 * Stateless singleton callback; calling it has no effect at all.
 */
package com.fenriro.sdk.cameraui.ui

internal object ShowWarnAlertNoOp2 : () -> Unit {
    override fun invoke() {
    }
}
