package com.fenriro.sdk.core.render.common

import java.nio.ByteBuffer

/**
 * RGBA pixels, 4 bytes each, rows of [width] pixels without padding.
 */
class CorePixelBuffer(val width: Int, val height: Int, val buffer: ByteBuffer)
