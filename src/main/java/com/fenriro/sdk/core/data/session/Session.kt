package com.fenriro.sdk.core.data.session

import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.media.VideoDetails

/**
 * A stored session: its videos and the music track chosen for it.
 */
data class Session(
    val type: SessionType,
    val videoRecords: List<VideoDetails> = emptyList(),
    val audioTrack: TrackData? = null
) {

    /**
     * The [SessionSerializer] bound for sessions.
     */
    class Serializer : SessionSerializer
}
