package com.fenriro.sdk.core.data

/**
 * Keeps the audio track in memory.
 */
class DefaultAudioTrackHolder : AudioTrackHolder {
    @Volatile
    override var audioTrack: TrackData? = null
}
