package com.fenriro.sdk.core.media

import android.net.Uri
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.domain.VideoSourceType

/**
 * A video of the session and the part of it that is played.
 */
interface VideoDetails {
    val durationMs: Long
    val speed: Float
    val sourceUri: Uri
    val mimeType: String
    var playFromMs: Long
    var playToMs: Long
    var rotation: Rotation
    val type: VideoSourceType

    /**
     * The picture a slideshow video was made from.
     */
    var imageSourceUri: Uri?
    val pipApplied: Boolean
    val additionalAudioSourceUri: Uri
    val additionalAudioSourceVolume: Float
    val containsAudio: Boolean
}
