package com.fenriro.sdk.playback

/**
 * How the video picture is placed on the player's surface.
 */
enum class PlayerScaleType {
    /** Whole picture shown, bars on the free sides. */
    SCALE_TYPE_FIT_CENTER,

    /** Surface filled, the picture cut on the overflowing sides. */
    SCALE_TYPE_CENTER_CROP
}
