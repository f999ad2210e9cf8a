package com.fenriro.sdk.core.data.autocut

/**
 * Information about the music track of an AutoCut theme.
 *
 * @param track address of the audio
 * @param image address of the cover image
 * @param duration length of the track in milliseconds
 */
data class AutoCutTrackInfo(
    val name: String?,
    val artist: String?,
    val image: String?,
    val track: String?,
    val duration: Long
)
