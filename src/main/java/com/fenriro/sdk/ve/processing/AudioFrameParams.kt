package com.fenriro.sdk.ve.processing

import android.os.ParcelUuid
import com.fenriro.sdk.core.media.AudioSamplesHolder

/**
 * Decoded samples of the audio source uuid.
 */
data class AudioFrameParams(
    val uuid: ParcelUuid,
    val data: AudioSamplesHolder
)
