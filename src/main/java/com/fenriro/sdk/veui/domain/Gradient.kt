/*
 * Named pairs of color resources giving the start and end of a gradient. ORANGE and BLACK list
 * their dark color first, while BLUE, PURPLE and PINK list their light color first. WHITE uses
 * white at both ends.
 */
package com.fenriro.sdk.veui.domain

import androidx.annotation.ColorRes

import com.fenriro.sdk.veui.R

internal enum class Gradient(
    @ColorRes val startColorRes: Int,
    @ColorRes val endColorRes: Int,
) {
    ORANGE(R.color.interaction_on_video_orange_dark, R.color.interaction_on_video_orange_light),
    BLACK(R.color.interaction_on_video_black_dark, R.color.interaction_on_video_black_light),
    BLUE(R.color.interaction_on_video_blue_light, R.color.interaction_on_video_blue_dark),
    PURPLE(R.color.interaction_on_video_purple_light, R.color.interaction_on_video_purple_dark),
    PINK(R.color.interaction_on_video_pink_light, R.color.interaction_on_video_pink_dark),
    WHITE(R.color.white, R.color.white),
}
