/*
 * Carries the details of a camera clip as a VideoDetails data class, with defaults for source,
 * MIME type, trim range, rotation and source type.
 */
package com.fenriro.sdk.cameraui.ui

import android.net.Uri
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.media.VideoDetails

/**
 * playToMs defaults to durationMs, so a 5000 ms clip spans 0 to 5000. The range, rotation and
 * imageSourceUri are var, and changing them changes equals and hashCode.
 */
data class CameraVideoDetails(
    override val durationMs: Long,
    override val speed: Float,
    override val sourceUri: Uri = Uri.EMPTY,
    override val mimeType: String = "video/mp4",
    override var playFromMs: Long = 0L,
    override var playToMs: Long = durationMs,
    override var rotation: Rotation = Rotation.ROTATION_0,
    override val type: VideoSourceType = VideoSourceType.CAMERA,
    override var imageSourceUri: Uri? = null,
    override val pipApplied: Boolean,
    override val additionalAudioSourceUri: Uri,
    override val additionalAudioSourceVolume: Float = 1f,
    override val containsAudio: Boolean
) : VideoDetails
