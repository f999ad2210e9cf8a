// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
// Kotlin, not Java: javac compiles stubs/java before the project's Java files, and this class
// needs the project's FramePixelBufferFormat.
package com.fenriro.sdk.frame

import java.nio.ByteBuffer

/**
 * Pixels of one rendered frame; bytesPerRow is width * bytesPerPixel, with no row padding.
 */
class FramePixelBuffer(
    val buffer: ByteBuffer,
    val format: FramePixelBufferFormat,
    val width: Int,
    val height: Int
) {
    val bytesPerPixel: Int
        get() = format.pixelComponents

    val bytesPerRow: Int
        get() = width * bytesPerPixel
}
