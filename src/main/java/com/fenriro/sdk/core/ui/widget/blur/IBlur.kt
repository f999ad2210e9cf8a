package com.fenriro.sdk.core.ui.widget.blur

import android.graphics.Bitmap

/**
 * A blur for [BlurView]: [prepare] is called once for each new input bitmap with the radius in
 * px of that bitmap (at most 25), [blur] writes the blurred [input] into [output] of the same
 * size, and [release] frees what [prepare] took.
 */
interface IBlur {
    fun prepare(bitmap: Bitmap, radius: Float)

    fun blur(input: Bitmap, output: Bitmap)

    fun release()
}
