package com.fenriro.sdk.playback.di

import com.fenriro.sdk.core.pip.PictureInPictureProvider
import com.fenriro.sdk.playback.AVVideoPlayerFactory
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.playback.internal.avplayer.PlayerVideoDecoderFactory
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerAudioOutputType
import com.fenriro.sdk.playback.pip.AVPlayerPiPProvider
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The playback bindings: the editor's player pool, the video decoders that export uses and the
 * camera's picture-in-picture player.
 */
class PlaybackKoinModule {

    val module: Module = module {

        // Surface output through MediaCodec, buffer output through the FFmpeg decoder: the same
        // decoders the preview player uses.
        single<VideoDecoderFactory> { PlayerVideoDecoderFactory }

        // One pool for the editor screens (VideoPlayerStateHelper, AutoCutViewModel), so a player
        // released by one screen is reused by the next. Players draw AR masks through the
        // IMaskRendererFactory binding, play sound through AudioTrack and fit the video in the
        // view.
        single {
            VideoPlayerProvider(
                AVVideoPlayerFactory(
                    androidContext(),
                    AVPlayerAudioOutputType.AUDIO_TRACK,
                    get(),
                    PlayerScaleType.SCALE_TYPE_FIT_CENTER
                )
            )
        }

        // The camera's picture-in-picture video player, with its sound through AudioTrack.
        single<PictureInPictureProvider> { AVPlayerPiPProvider(AVPlayerAudioOutputType.AUDIO_TRACK) }
    }
}
