// Stand-in for FFmpeg's audio filters (see FFmpegAudioProcessor): volume, aecho, asetrate with
// aresample (resampling: pitch and tempo change together) and atempo (overlap-add time stretch).
// Other filters pass the sound through unchanged.
package com.fenriro.sdk.ve.processing

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt

/**
 * Audio equalizer used by FFmpegAudioProcessor.
 */
class Equalizer private constructor() {

    /** Runs the comma-separated filters over interleaved samples in -1..1. */
    fun process(samples: FloatArray, channels: Int, sampleRate: Int, filterGraph: String): FloatArray =
        filterGraph.split(',').map { it.trim() }.filter { it.isNotEmpty() }.fold(samples) { input, filter ->
            val name = filter.substringBefore('=')
            val args = filter.substringAfter('=', "").split(':')
            // Each argument is read as a plain number, so "volume=6dB" throws
            // NumberFormatException here, whereas FFmpeg's volume filter accepts a dB suffix.
            when (name) {
                "volume" -> FloatArray(input.size) { input[it] * args[0].toFloat() }
                "aecho" -> echo(input, channels, sampleRate, args)
                "asetrate" -> resample(input, channels, evaluate(args[0]) / sampleRate)
                "atempo" -> stretch(input, channels, sampleRate, args[0].toDouble())
                else -> input
            }
        }

    /** aecho=in_gain:out_gain:delays|…(ms):decays|… */
    private fun echo(input: FloatArray, channels: Int, sampleRate: Int, args: List<String>): FloatArray {
        val inGain = args.getOrNull(0)?.toFloat() ?: 0.6f
        val outGain = args.getOrNull(1)?.toFloat() ?: 0.3f
        // With no delays argument, the echo comes after sampleRate / 1000 frames (about 1 ms),
        // unlike FFmpeg's aecho, whose default delay is 1000 ms.
        val delays = args.getOrNull(2)?.split('|')?.map { (it.toDouble() * sampleRate / 1000).roundToInt() * channels } ?: listOf(sampleRate / 1000 * channels)
        val decays = args.getOrNull(3)?.split('|')?.map { it.toFloat() } ?: listOf(0.5f)
        return FloatArray(input.size) { i ->
            var value = input[i] * inGain
            // A delay with no decay of its own reuses the last decay here, whereas FFmpeg's aecho
            // rejects differing counts of delays and decays.
            delays.forEachIndexed { d, delay -> if (i >= delay) value += input[i - delay] * inGain * decays.getOrElse(d) { decays.last() } }
            value * outGain
        }
    }

    /** Plays the samples [factor] times faster (e.g. 1.25 makes them 4/5 as long and higher). */
    private fun resample(input: FloatArray, channels: Int, factor: Double): FloatArray {
        val frames = input.size / channels
        val outFrames = (frames / factor).toInt()
        return FloatArray(outFrames * channels) { i ->
            val at = (i / channels) * factor
            val first = at.toInt().coerceAtMost(frames - 1)
            val next = (first + 1).coerceAtMost(frames - 1)
            val part = (at - first).toFloat()
            input[first * channels + i % channels] * (1 - part) + input[next * channels + i % channels] * part
        }
    }

    /** Changes the tempo by [tempo] keeping the pitch: Hann-windowed grains laid at a new pace. */
    private fun stretch(input: FloatArray, channels: Int, sampleRate: Int, tempo: Double): FloatArray {
        val frames = input.size / channels
        val grain = (sampleRate / 25).coerceAtLeast(2)
        val hop = grain / 2
        val outFrames = (frames / tempo).toInt()
        val out = FloatArray(outFrames * channels)
        val weight = FloatArray(outFrames)
        var outStart = 0
        while (outStart < outFrames) {
            val inStart = (outStart * tempo).toInt()
            for (k in 0 until grain) {
                val o = outStart + k
                val s = inStart + k
                if (o >= outFrames || s >= frames) break
                val w = (0.5 - 0.5 * cos(2 * PI * k / grain)).toFloat()
                for (c in 0 until channels) out[o * channels + c] += input[s * channels + c] * w
                weight[o] += w
            }
            outStart += hop
        }
        for (i in out.indices) weight[i / channels].takeIf { it > 1e-3f }?.let { out[i] /= it }
        return out
    }

    /** "44100*0.8" and the like. */
    private fun evaluate(expression: String): Double =
        expression.split('*').fold(1.0) { product, factor -> product * factor.trim().toDouble() }

    companion object {
        @JvmStatic
        fun builder(): Equalizer = Equalizer()
    }
}
