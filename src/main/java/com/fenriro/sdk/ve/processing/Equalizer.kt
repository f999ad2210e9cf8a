package com.fenriro.sdk.ve.processing

/**
 * Audio equalizer used by FFmpegAudioProcessor.
 */
class Equalizer private constructor() {

    companion object {
        @JvmStatic
        fun builder(): Equalizer = Equalizer()
    }
}
