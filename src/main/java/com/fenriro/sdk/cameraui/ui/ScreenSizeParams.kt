/*
 * Pairs the top system window inset with the render size as one immutable value.
 */
package com.fenriro.sdk.cameraui.ui

import android.util.Size

internal data class ScreenSizeParams(
    val systemWindowInsetTop: Int,
    val renderSize: Size
)
