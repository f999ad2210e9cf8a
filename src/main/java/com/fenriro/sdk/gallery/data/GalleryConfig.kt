/*
 * Gallery settings; camera source support is off unless set true.
 */
package com.fenriro.sdk.gallery.data

private const val GALLERY_SUPPORTS_CAMERA_SOURCE = false

data class GalleryConfig(
        var supportsCameraSource: Boolean = GALLERY_SUPPORTS_CAMERA_SOURCE
)
