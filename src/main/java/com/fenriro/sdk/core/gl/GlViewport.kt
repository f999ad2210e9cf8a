package com.fenriro.sdk.core.gl

/**
 * A GL viewport: the origin [x], [y] and the size in pixels.
 */
class GlViewport(val x: Int, val y: Int, private val width: Int, private val height: Int) {

    constructor(width: Int, height: Int) : this(0, 0, width, height)

    fun getWidth(): Int = width

    fun getHeight(): Int = height

    override fun equals(other: Any?): Boolean =
        other is GlViewport && x == other.x && y == other.y && width == other.width && height == other.height

    override fun hashCode(): Int = ((x * 31 + y) * 31 + width) * 31 + height

    override fun toString() = "GlViewport(x=$x, y=$y, width=$width, height=$height)"
}
