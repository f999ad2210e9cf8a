package com.fenriro.sdk.core.data

/**
 * How the music editor shows and plays a music track.
 *
 * @param sliderMaxDurationMs longest span of the music slider, null for the track length
 * @param shouldLoopPlayback repeat a track shorter than the video to cover it
 */
data class MusicPlaybackParams(
    val sliderMaxDurationMs: Long? = null,
    val sliderHighlightStartMs: Long? = null,
    val sliderHighlightEndMs: Long? = null,
    val showVolume: Boolean = false,
    val showDuration: Boolean = false,
    val showSlider: Boolean = false,
    val sliderJumpEnabled: Boolean = false,
    val durationRollEnabled: Boolean = false,
    val shouldLoopPlayback: Boolean = false
) {

    class Builder {
        private var params = MusicPlaybackParams()

        fun setSliderMaxDurationMs(durationMs: Long) = apply { params = params.copy(sliderMaxDurationMs = durationMs) }

        fun setSliderHighlightStartMs(positionMs: Long) = apply { params = params.copy(sliderHighlightStartMs = positionMs) }

        fun setSliderHighlightEndMs(positionMs: Long) = apply { params = params.copy(sliderHighlightEndMs = positionMs) }

        fun showVolume(show: Boolean) = apply { params = params.copy(showVolume = show) }

        fun showDuration(show: Boolean) = apply { params = params.copy(showDuration = show) }

        fun showSlider(show: Boolean) = apply { params = params.copy(showSlider = show) }

        fun enableSliderJump(enable: Boolean) = apply { params = params.copy(sliderJumpEnabled = enable) }

        fun enableDurationRoll(enable: Boolean) = apply { params = params.copy(durationRollEnabled = enable) }

        fun setShouldLoopPlayback(loop: Boolean) = apply { params = params.copy(shouldLoopPlayback = loop) }

        fun build(): MusicPlaybackParams = params
    }
}
