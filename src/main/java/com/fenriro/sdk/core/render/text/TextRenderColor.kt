/*
 * Holds an RGBA color; components builds a new array on each read, in red, green, blue, alpha
 * order.
 */
package com.fenriro.sdk.core.render.text

data class TextRenderColor(val red: Float, val green: Float, val blue: Float, val alpha: Float) {

    val components: FloatArray get() {
        return floatArrayOf(red, green, blue, alpha)
    }
}
