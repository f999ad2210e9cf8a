/*
 * Forwards each appearance params value it receives to the fragment's interaction callback.
 */
package com.fenriro.sdk.veui.ui.interaction

internal class AppearanceParamsSetter(
    private val fragment: InteractionOnVideoFragment
) : (InteractionOnVideoAppearanceParams) -> Unit {
    override fun invoke(it: InteractionOnVideoAppearanceParams) {
        fragment.interactionOnVideoCallback.setAppearanceParams(it)
    }
}
