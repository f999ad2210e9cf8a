package com.fenriro.sdk.core.params

import android.graphics.Bitmap
import java.nio.ByteBuffer

/**
 * An image handed to the effect player: the planes of a camera frame ([Type.PUSH_FRAME]), a
 * photo ([Type.HQ_PHOTO], in [image]) or an RGBA video frame ([Type.PLAY_VIDEO], in [plane0]).
 *
 * @param pixelFormat 1 for a single-plane frame, any other value for three planes
 * @param faceOrientation rotation of faces in the frame, in degrees
 */
data class FullImageDataParams(
    val type: Type,
    val width: Int = 0,
    val height: Int = 0,
    val cameraOrientation: CameraOrientation = CameraOrientation.DEG_0,
    val isRequireMirroring: Boolean = false,
    val faceOrientation: Int = 0,
    val pixelFormat: Int = 1,
    val plane0: ByteBuffer? = null,
    val plane1: ByteBuffer? = null,
    val plane2: ByteBuffer? = null,
    val rowStride0: Int = 0,
    val rowStride1: Int = 0,
    val rowStride2: Int = 0,
    val pixelStride0: Int = 0,
    val pixelStride1: Int = 0,
    val pixelStride2: Int = 0,
    val image: Bitmap? = null
) {
    enum class Type {
        PUSH_FRAME,
        HQ_PHOTO,
        PLAY_VIDEO
    }
}
