package com.fenriro.sdk.core.ui

/**
 * Recording and playback speed; [value] is the playback rate.
 */
enum class Speed(val value: Float) {
    X05(0.5F),
    X1(1F),
    X2(2F),
    X3(3F)
}
