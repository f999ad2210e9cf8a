package com.fenriro.sdk.veui.ui

/**
 * Playback as the editor's screens show it; USER_TRACKING_TIMELINE while the user drags the
 * timeline.
 */
enum class PlayState {
    PLAYING,
    PAUSED,
    USER_TRACKING_TIMELINE
}
