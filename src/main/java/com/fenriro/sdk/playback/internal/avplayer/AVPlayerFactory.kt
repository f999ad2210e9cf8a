/*
 * Builds an AVPlayerWrapper that decodes video with PlayerVideoDecoderFactory and sends audio to
 * the output chosen by the configured AVPlayerAudioOutputType. Each call to providePlayerWrapper
 * creates a new wrapper with its own new audio output provider, so wrappers never share an output.
 */
package com.fenriro.sdk.playback.internal.avplayer

import android.content.Context
import com.fenriro.sdk.playback.internal.PlayerWrapperFactory
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerAudioOutputProvider
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerAudioOutputType
import com.fenriro.sdk.playback.internal.avplayer.audio.AudioTrackOutputProvider
import com.fenriro.sdk.playback.internal.avplayer.audio.OboeAudioOutputProvider

internal class AVPlayerFactory(
    private val context: Context,
    private val audioOutputType: AVPlayerAudioOutputType
) : PlayerWrapperFactory {

    override fun providePlayerWrapper() = AVPlayerWrapper(
        context = context,
        videoDecoderFactory = PlayerVideoDecoderFactory,
        audioOutputProvider = provideAudioOutput(audioOutputType)
    )

    /**
     * The when has no else branch, so adding a new AVPlayerAudioOutputType value will not compile
     * until a provider is mapped here.
     */
    private fun provideAudioOutput(type: AVPlayerAudioOutputType): AVPlayerAudioOutputProvider = when (type) {
        AVPlayerAudioOutputType.AUDIO_TRACK -> AudioTrackOutputProvider()
        AVPlayerAudioOutputType.OBOE -> OboeAudioOutputProvider()
    }
}
