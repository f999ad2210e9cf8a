package com.fenriro.sdk.playback

/**
 * State of a video player, as reported to its callback.
 */
enum class PlayerState {
    /** Nothing played yet. */
    IDLE,
    PLAYING,
    PAUSED,

    /** The last range was played to its end without repeat. */
    FINISHED
}
