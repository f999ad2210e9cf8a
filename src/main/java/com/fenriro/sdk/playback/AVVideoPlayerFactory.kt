package com.fenriro.sdk.playback

import android.content.Context
import com.fenriro.sdk.playback.internal.AVVideoPlayer
import com.fenriro.sdk.playback.internal.avplayer.AVPlayerFactory
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerAudioOutputType
import com.fenriro.sdk.ve.render.IMaskRendererFactory

/**
 * Makes the players that decode the ranges themselves and draw the effects, AR masks through
 * [maskRendererFactory].
 */
class AVVideoPlayerFactory(
    private val context: Context,
    private val audioOutputType: AVPlayerAudioOutputType,
    private val maskRendererFactory: IMaskRendererFactory,
    private val scaleType: PlayerScaleType
) : VideoPlayerFactory {

    override fun provideVideoPlayer(): VideoPlayer = AVVideoPlayer(
        AVPlayerFactory(context, audioOutputType),
        maskRendererFactory,
        scaleType
    )
}
