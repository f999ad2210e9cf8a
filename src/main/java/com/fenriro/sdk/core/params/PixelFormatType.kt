package com.fenriro.sdk.core.params

/**
 * Byte order of the pixels of an image.
 */
enum class PixelFormatType {
    RGB,
    RGBA,
    BGR,
    BGRA,
    ARGB
}
