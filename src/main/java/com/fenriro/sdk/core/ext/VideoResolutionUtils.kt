/*
 * Maps a resolution size to its bitrate through the VideoResolution.Exact entries.
 */
package com.fenriro.sdk.core.ext

import com.fenriro.sdk.core.VideoResolution
import kotlin.jvm.JvmStatic

object VideoResolutionUtils {

    @JvmStatic
    fun findBitrate(sizeP: Int): Int {
        // The first matching entry wins, and no match returns -1.
        return VideoResolution.Exact.values().firstOrNull {
            it.size == sizeP
        }?.bitrateBps ?: -1
    }
}
