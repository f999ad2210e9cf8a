package com.fenriro.sdk.veui.data.captions

import com.fenriro.sdk.ve.domain.VideoRecordRange

/**
 * Tells whether captions can be made for the videos: one video only, and one with sound.
 */
class CaptionsProcessor {
    fun getCaptionsProcessingValidationType(videos: List<VideoRecordRange>): CaptionProcessingValidationType = when {
        videos.size != 1 -> CaptionProcessingValidationType.NOT_AVAILABLE
        !videos.single().containsAudio -> CaptionProcessingValidationType.NO_SPEECH
        else -> CaptionProcessingValidationType.AVAILABLE
    }
}
