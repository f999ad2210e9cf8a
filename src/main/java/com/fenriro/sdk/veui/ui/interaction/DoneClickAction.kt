/*
 * Done-click handler guarded by the fragment's animationCloseInProgress flag, so repeated clicks
 * call onDoneClickInternal only once while that flag stays true.
 */
package com.fenriro.sdk.veui.ui.interaction

internal class DoneClickAction(
    private val fragment: InteractionOnVideoFragment
) : () -> Unit {
    override fun invoke() {
        if (!fragment.animationCloseInProgress) {
            fragment.animationCloseInProgress = true
            fragment.onDoneClickInternal()
        }
    }
}
