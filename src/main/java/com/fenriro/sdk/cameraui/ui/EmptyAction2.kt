/*
 * A singleton function object of type () -> Unit whose call has no effect.
 */
package com.fenriro.sdk.cameraui.ui

internal object EmptyAction2 : () -> Unit {
    override fun invoke() {
        // Do nothing
    }
}
