package com.fenriro.sdk.core.data

/**
 * Keeps the audio track chosen for the current session, null when none is chosen.
 */
interface AudioTrackHolder {
    var audioTrack: TrackData?
}
