package com.fenriro.sdk.core.params

/**
 * Rotation of the camera sensor relative to the screen.
 */
enum class CameraOrientation {
    DEG_0,
    DEG_90,
    DEG_180,
    DEG_270
}
