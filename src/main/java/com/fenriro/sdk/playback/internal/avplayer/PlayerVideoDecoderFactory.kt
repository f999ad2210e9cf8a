/*
 * Chooses a video decoder by where decoded frames should go. Surface output uses
 * AndroidMovieDecoder's factory method. Buffer output builds an FFmpegVideoDecoder that hands
 * frames to the output's callback. Both receive the same context, source and format listener.
 */
package com.fenriro.sdk.playback.internal.avplayer

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.ve.media.AndroidMovieDecoder
import com.fenriro.sdk.ve.media.DecoderOutputBuffer
import com.fenriro.sdk.ve.media.DecoderOutputConfig
import com.fenriro.sdk.ve.media.DecoderOutputSurface
import com.fenriro.sdk.ve.media.FFmpegVideoDecoder
import com.fenriro.sdk.ve.media.VideoDecoder
import com.fenriro.sdk.ve.media.VideoDecoderFactory

internal object PlayerVideoDecoderFactory : VideoDecoderFactory {

    override fun getVideoDecoder(
        context: Context,
        sourceUri: Uri,
        output: DecoderOutputConfig,
        formatListener: VideoDecoder.FormatListener
    ): VideoDecoder = when (output) {
        is DecoderOutputSurface -> {
            AndroidMovieDecoder.getVideoDecoder(
                context,
                sourceUri,
                output,
                formatListener
            )
        }
        is DecoderOutputBuffer -> {
            FFmpegVideoDecoder(
                context,
                sourceUri,
                1,
                output.callback,
                formatListener
            )
        }
    }
}
