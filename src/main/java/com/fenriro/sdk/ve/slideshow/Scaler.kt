package com.fenriro.sdk.ve.slideshow

import android.graphics.Bitmap

/**
 * Fits a picture into a frame of width x height.
 */
interface Scaler {
    fun scale(source: Bitmap, width: Int, height: Int): Bitmap
}
