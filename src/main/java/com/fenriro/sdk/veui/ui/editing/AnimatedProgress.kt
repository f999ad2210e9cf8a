package com.fenriro.sdk.veui.ui.editing

/** Values of the captions progress: above Finished while captions are being made. */
internal enum class AnimatedProgress(val value: Int) {
    Finished(0),
}
