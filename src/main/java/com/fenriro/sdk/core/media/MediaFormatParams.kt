package com.fenriro.sdk.core.media

import android.media.MediaCodecInfo
import android.media.MediaFormat

/**
 * A video format to export with and the codecs of the device, described for the log.
 */
class MediaFormatParams(
    private val videoFormat: MediaFormat,
    private val codecInfos: List<MediaCodecInfo>
) {

    /**
     * The format and the encoders of the device that take its MIME type.
     */
    val exportCapabilitiesInfoText: String
        get() {
            val mime = videoFormat.getString(MediaFormat.KEY_MIME)
            val encoders = codecInfos
                .filter { info -> info.isEncoder && info.supportedTypes.any { it.equals(mime, ignoreCase = true) } }
                .joinToString { it.name }
            return "format = $videoFormat; encoders for $mime = [$encoders]"
        }
}
