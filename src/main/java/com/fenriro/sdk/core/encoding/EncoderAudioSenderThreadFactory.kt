/*
 * Starts an audio encoder thread for each call, passing that call's encoder and listener plus the
 * source params list given at construction to EncoderHandlerThreadAudio.startThread.
 */
package com.fenriro.sdk.core.encoding

class EncoderAudioSenderThreadFactory(private val sourceParams: List<AudioEncodeSourceParams>) :
    AudioEncoderThreadFactory {
    override fun startAndGet(
        encoder: AudioEncoderThread.Encoder,
        listener: AudioEncoderThread.EncoderListener
    ): AudioEncoderThread {
        return EncoderHandlerThreadAudio.startThread(encoder, listener, sourceParams)
    }
}
