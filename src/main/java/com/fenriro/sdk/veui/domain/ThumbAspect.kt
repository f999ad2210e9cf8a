package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.core.AspectRatio

/** The aspect of the timeline's thumbnails: a fixed one, or that of the video. */
sealed class ThumbAspect {
    data class Fixed(val aspectRatio: AspectRatio) : ThumbAspect()
    object ByVideo : ThumbAspect()
}

fun interface ThumbAspectProvider {
    fun provide(): ThumbAspect
}
