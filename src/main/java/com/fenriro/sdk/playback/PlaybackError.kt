package com.fenriro.sdk.playback

import java.util.UUID

/**
 * A failure while playing or seeking.
 */
sealed class PlaybackError {

    /** Decoding or showing the video failed. */
    data class Video(val cause: Throwable) : PlaybackError()

    /** Drawing the effect [effectId] failed. */
    data class Effects(val effectId: UUID, val cause: Throwable) : PlaybackError()
}
