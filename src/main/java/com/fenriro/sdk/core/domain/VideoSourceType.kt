package com.fenriro.sdk.core.domain

/**
 * Where a video of the session comes from.
 */
enum class VideoSourceType {
    CAMERA,
    GALLERY,
    SLIDESHOW,
    CAMERA_SLIDESHOW,
    PIP
}
