package com.fenriro.sdk.cameraui.session

/**
 * Why the camera opens: a new session, one restored from the last run, or extra clips for the
 * gallery's selection.
 */
enum class CameraSessionType {
    NEW_SESSION,
    RESTORED_SESSION,
    GALLERY_SESSION
}
