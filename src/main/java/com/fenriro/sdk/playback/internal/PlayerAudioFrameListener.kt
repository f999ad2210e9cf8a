package com.fenriro.sdk.playback.internal

import com.fenriro.sdk.core.media.AudioSamplesHolder

/**
 * Gets the mixed sound as it is sent to the audio output (44100 Hz stereo 16-bit); the samples
 * are valid only during the call.
 */
internal fun interface PlayerAudioFrameListener {
    fun onAudioFramePlayed(samples: AudioSamplesHolder)
}
