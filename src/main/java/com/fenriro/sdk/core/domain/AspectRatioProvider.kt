package com.fenriro.sdk.core.domain

import com.fenriro.sdk.core.AspectRatio

/**
 * Gives the aspect ratio the editor works in.
 */
fun interface AspectRatioProvider {
    fun provide(): AspectRatio
}
