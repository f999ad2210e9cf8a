package com.fenriro.sdk.playback

/**
 * Makes new, not yet prepared video players.
 */
fun interface VideoPlayerFactory {
    fun provideVideoPlayer(): VideoPlayer
}
