package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.interaction.Background
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams

/** The interactions' looks when the host gives none: a gradient of each colour, light to dark. */
val DEFAULT_INTERACTION_ON_VIDEO_APPEARANCE_PARAMS = listOf(
    R.color.interaction_on_video_purple_light to R.color.interaction_on_video_purple_dark,
    R.color.interaction_on_video_blue_light to R.color.interaction_on_video_blue_dark,
    R.color.interaction_on_video_pink_light to R.color.interaction_on_video_pink_dark,
    R.color.interaction_on_video_orange_light to R.color.interaction_on_video_orange_dark,
    R.color.interaction_on_video_black_light to R.color.interaction_on_video_black_dark
).map { (start, end) -> InteractionOnVideoAppearanceParams(Background.Gradient(start, end)) }
