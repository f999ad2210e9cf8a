package com.fenriro.sdk.veui.ui.widget.timeline

/**
 * What the user started on a timeline: scaling it, dragging the video strip (the position) or
 * dragging an effect.
 */
enum class TimelineAction {
    SCALE,
    VIDEO_DRAG,
    EFFECT_DRAG
}
