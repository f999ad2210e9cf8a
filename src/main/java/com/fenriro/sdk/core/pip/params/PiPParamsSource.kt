package com.fenriro.sdk.core.pip.params

import android.graphics.Rect
import android.util.Size

/**
 * Which media a PiP composition draws.
 */
enum class PiPParamsSourceType {
    CAMERA,
    VIDEO
}

/**
 * Where a source is drawn: [drawRect] in the output frame, and the part of the source to take,
 * [cropRect], or null for the whole source.
 */
data class PiPParamsSourceDrawData(val drawRect: Rect, val cropRect: Rect?)

/**
 * One source of a PiP composition. [sizeTransform] gets the output draw size and the size of the
 * source and gives the source's draw data.
 */
data class PiPParamsSource(
    val type: PiPParamsSourceType,
    val sizeTransform: (drawSize: Size, sourceSize: Size) -> PiPParamsSourceDrawData
)
