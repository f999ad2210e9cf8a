package com.fenriro.sdk.veui.ui

import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams

/** The looks an interaction on the video can take, in the order the picker shows them. */
fun interface InteractionOnVideoAppearanceParamsProvider {
    fun provide(): List<InteractionOnVideoAppearanceParams>
}
