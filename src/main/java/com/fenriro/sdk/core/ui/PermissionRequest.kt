package com.fenriro.sdk.core.ui

/**
 * A screen that needs gallery access; the host activity reports the outcome of the request.
 */
interface GalleryPermissionRequestConsumer {
    fun onGalleryPermissionsGranted(granted: Boolean)
}

/**
 * A screen that needs the camera and microphone; the host activity reports the outcome of the
 * request.
 */
interface CameraPermissionRequestConsumer {
    fun onCameraPermissionsGranted(granted: Boolean)
}

/**
 * The host that asks for gallery access on behalf of its screens.
 */
interface GalleryPermissionRequestHandler {
    fun onGalleryPermissionsRequest()
}

/**
 * The host that asks for camera and microphone access on behalf of its screens.
 */
interface CameraPermissionRequestHandler {
    fun onCameraPermissionsRequest()
}
