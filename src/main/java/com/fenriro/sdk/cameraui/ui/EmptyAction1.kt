/*
 * A singleton no-argument callback whose invoke does nothing and returns Unit.
 */
package com.fenriro.sdk.cameraui.ui

internal object EmptyAction1 : Function0<Unit> {
    override fun invoke() {
        // Do nothing
    }
}
