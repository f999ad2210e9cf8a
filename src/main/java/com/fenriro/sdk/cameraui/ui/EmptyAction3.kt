/*
 * A stateless singleton Function0 whose invoke returns Unit with no side effects.
 */
package com.fenriro.sdk.cameraui.ui

internal object EmptyAction3 : Function0<Unit> {
    override fun invoke() {
        // Do nothing
    }
}
