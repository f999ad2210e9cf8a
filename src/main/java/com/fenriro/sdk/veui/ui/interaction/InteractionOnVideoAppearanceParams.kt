package com.fenriro.sdk.veui.ui.interaction

/** The look of an interaction on the video: its background. */
data class InteractionOnVideoAppearanceParams(val bgType: Background)
