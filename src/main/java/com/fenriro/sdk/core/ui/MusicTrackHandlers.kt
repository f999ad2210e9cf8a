package com.fenriro.sdk.core.ui

import com.fenriro.sdk.core.data.TrackData

/**
 * Receives the track picked in an audio browser; null means the track was removed or the pick was
 * cancelled.
 */
interface OnMusicTrackHandler {
    fun handleMusicTrack(trackData: TrackData?)
}

/**
 * Told when the audio browser content is closed without a pick.
 */
interface OnAudioBrowserContentCloseHandler {
    fun handleAudioBrowserContentClose()
}
