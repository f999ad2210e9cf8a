package com.fenriro.sdk.playback.internal.avplayer.audio

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import com.fenriro.sdk.ve.media.AudioDecoder
import java.nio.ByteBuffer

/**
 * Where the player's mixed sound goes: 44100 Hz stereo 16-bit PCM.
 */
enum class AVPlayerAudioOutputType {
    AUDIO_TRACK,

    /** The low-latency output path. */
    OBOE
}

internal fun interface AVPlayerAudioOutputProvider {
    fun provide(): AVPlayerAudioOutput
}

internal interface AVPlayerAudioOutput {

    /**
     * Frames played since the output was made or last flushed.
     */
    val playedFrames: Long

    fun play()

    fun pause()

    /**
     * Drops what was written and not played yet; playedFrames starts again from 0.
     */
    fun flush()

    /**
     * Takes as much of [buffer] as fits without blocking and returns the number of bytes taken;
     * the buffer's position moves past them.
     */
    fun write(buffer: ByteBuffer): Int

    fun release()
}

internal class AudioTrackOutputProvider : AVPlayerAudioOutputProvider {
    override fun provide(): AVPlayerAudioOutput = AudioTrackOutput(lowLatency = false)
}

/**
 * The native low-latency audio library is not part of this build, so the platform's low-latency
 * AudioTrack path is used.
 */
internal class OboeAudioOutputProvider : AVPlayerAudioOutputProvider {
    override fun provide(): AVPlayerAudioOutput = AudioTrackOutput(lowLatency = true)
}

private class AudioTrackOutput(private val lowLatency: Boolean) : AVPlayerAudioOutput {

    private val format = AudioDecoder.Format.DEFAULT
    private val channelMask = if (format.channelCount == 1) AudioFormat.CHANNEL_OUT_MONO else AudioFormat.CHANNEL_OUT_STEREO

    private var track = buildTrack()

    private fun buildTrack() = AudioTrack.Builder()
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build()
        )
        .setAudioFormat(
            AudioFormat.Builder()
                .setSampleRate(format.sampleRate)
                .setChannelMask(channelMask)
                .setEncoding(format.format)
                .build()
        )
        .setBufferSizeInBytes(
            AudioTrack.getMinBufferSize(format.sampleRate, channelMask, format.format).coerceAtLeast(MIN_BUFFER_BYTES)
        )
        .setTransferMode(AudioTrack.MODE_STREAM)
        .apply { if (lowLatency) setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY) }
        .build()

    /**
     * The head position is not reset by every flush on every device, so it is counted from here.
     */
    private var headBase = 0L

    private val head: Long
        get() = track.playbackHeadPosition.toLong() and 0xFFFFFFFFL

    override val playedFrames: Long
        get() = (head - headBase).coerceAtLeast(0L)

    override fun play() {
        track.play()
    }

    override fun pause() {
        track.pause()
    }

    override fun flush() {
        track.pause()
        track.flush()
        headBase = head
    }

    override fun write(buffer: ByteBuffer): Int =
        track.write(buffer, buffer.remaining(), AudioTrack.WRITE_NON_BLOCKING).also {
            if (it < 0) replaceDeadTrack()
        }.coerceAtLeast(0)

    /**
     * A track that fails to write (e.g. after the audio server restarted) takes nothing again,
     * so a new one goes on from the frames already played.
     */
    private fun replaceDeadTrack() {
        val played = playedFrames
        val wasPlaying = track.playState == AudioTrack.PLAYSTATE_PLAYING
        runCatching { track.release() }
        track = buildTrack()
        headBase = -played
        if (wasPlaying) track.play()
    }

    override fun release() {
        runCatching { track.stop() }
        track.release()
    }

    private companion object {
        const val MIN_BUFFER_BYTES = 16 * 1024
    }
}
