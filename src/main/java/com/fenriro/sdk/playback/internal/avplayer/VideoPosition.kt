/*
 * Start and end in microseconds, with the duration fixed when the object is built.
 */
package com.fenriro.sdk.playback.internal.avplayer

internal class VideoPosition(
    val startUs: Long,
    val endUs: Long,
) {
    val durationUs: Long = endUs - startUs
}
