package com.fenriro.sdk.core.data

import android.net.Uri

/**
 * Plays one audio track at a time, e.g. a track preview in the audio browser.
 */
interface AudioPlayer {

    val isPlaying: Boolean

    fun prepareTrack(uri: Uri)

    /**
     * Starts playback at [positionMs]; [looping] repeats the track from its start when it ends.
     */
    fun play(looping: Boolean, positionMs: Long)

    fun pause()

    fun reset()

    fun release()

    /**
     * [listener] receives the playback position in milliseconds while playing.
     */
    fun setPositionUpdateListener(listener: (Long) -> Unit)
}
