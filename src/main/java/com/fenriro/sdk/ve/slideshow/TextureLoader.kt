package com.fenriro.sdk.ve.slideshow

/**
 * Puts a picture into a GL texture; needs a current GL context.
 */
interface TextureLoader {
    fun load(textureId: Int, scaler: Scaler)
}
