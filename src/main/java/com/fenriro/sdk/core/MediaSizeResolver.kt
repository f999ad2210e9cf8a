package com.fenriro.sdk.core

import android.util.Size
import kotlin.math.roundToInt

/**
 * Turns a resolution and an aspect ratio into a frame size whose shorter side is the
 * resolution's size, e.g. 720p at 9:16 gives 720x1280 and at 16:9 gives 1280x720. Both sides are
 * even, as encoders need. An unknown ratio gives the 9:16 size.
 */
class MediaSizeResolver {

    fun resolveSize(videoResolution: VideoResolution.Exact, aspectRatio: AspectRatio): Size {
        val shortSide = videoResolution.size
        val aspect = aspectRatio.aspect.takeIf { it > 0.0 } ?: DEFAULT_ASPECT
        return if (aspect <= 1.0) {
            Size(shortSide.toEven(), (shortSide / aspect).roundToInt().toEven())
        } else {
            Size((shortSide * aspect).roundToInt().toEven(), shortSide.toEven())
        }
    }

    private fun Int.toEven(): Int = this - this % 2

    private companion object {
        const val DEFAULT_ASPECT = 9.0 / 16.0
    }
}
