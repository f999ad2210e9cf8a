package com.fenriro.sdk.veui.ui.widget.timeline

/**
 * What the user started on a timeline.
 */
enum class TimelineAction {
    SCALE,
    VIDEO_DRAG,
    EFFECT_DRAG,
}
