/*
 * Captures microphone sound as 16-bit PCM into one in-memory buffer, and derives a length and a
 * curve of peak amplitudes from it. A caller builds the recorder and calls prepare, which picks a
 * new timestamped file name and empties the buffer. It then calls startRecording on a worker
 * thread, whose loop ends on stopRecording, on the size limit or on an error, and finally calls
 * release to free the AudioRecord. The buffer is shared by the reading thread and by readers of
 * recordedBytesArray and soundRawData, so every access locks on it.
 */
package com.fenriro.sdk.veui.data

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.fenriro.sdk.core.domain.SoundRawData
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.math.abs

/** Told of microphone errors while a voice-over is recorded. */
interface VoiceRecorderErrorListener {
    fun onError(throwable: Throwable)
}

/**
 * Records a voice-over from the microphone as 16-bit PCM into memory; the caller writes it out as
 * a WAV at [recordingFile].
 */
class VoiceRecorder private constructor(
    private val voiceFolder: File,
    val sampleRate: Int,
    val channels: Int
) {

    companion object {
        private const val VOICE_FOLDER = "voice"
        /**
         * Sets how many amplitude values each second of sound yields. soundRawData derives its
         * chunk size from it.
         */
        private const val AMPLITUDES_PER_SECOND = 20

        @JvmStatic
        fun builder(context: Context) = Builder(context)
    }

    class Builder(private val context: Context) {
        /**
         * The defaults are 44100 Hz mono, used unless the builder's setters change them.
         */
        private var sampleRate = 44100
        private var channels = 1

        fun setSampleRate(sampleRate: Int) = apply { this.sampleRate = sampleRate }
        fun setChannels(channels: Int) = apply { this.channels = channels }

        fun build() = VoiceRecorder(File(context.filesDir, VOICE_FOLDER), sampleRate, channels)
    }

    /**
     * Volatile because startRecording's loop reads it on its own thread while stopRecording and
     * release clear it from other threads.
     */
    @Volatile
    private var recording = false
    /**
     * Kept only so that release can stop and free the recorder. It stays null until startRecording
     * builds one.
     */
    private var audioRecord: AudioRecord? = null
    private var errorListener: VoiceRecorderErrorListener? = null
    /**
     * Grows for as long as a recording runs, and only prepare empties it. It is locked on itself
     * wherever it is read or written.
     */
    private val pcm = ByteArrayOutputStream()

    /** The file of the last recording. */
    var recordingFile: File = File(voiceFolder, "voice.wav")
        private set

    /** The PCM bytes of the last recording. */
    val recordedBytesArray: ByteArray
        get() = synchronized(pcm) { pcm.toByteArray() }

    /** The last recording's length and loudness, 20 values a second. */
    val soundRawData: SoundRawData
        get() {
            val bytes = recordedBytesArray
            // Two bytes per 16-bit sample per channel, so 44100 Hz mono gives 88200 bytes a
            // second.
            val bytesPerSecond = sampleRate * channels * 2
            // Chunk size in bytes, with the low bit cleared so that every chunk starts on a sample
            // boundary: 88200 / 20 = 4410. The floor of 2 keeps a tiny rate from giving a zero
            // step.
            val step = (bytesPerSecond / AMPLITUDES_PER_SECOND).coerceAtLeast(2) and 1.inv()
            // Only whole chunks count. Trailing bytes short of a full step are dropped, so less
            // than one step of sound gives an empty list.
            val amplitudes = (0 until bytes.size / step).map { chunk ->
                var peak = 0
                var i = chunk * step
                while (i + 1 < (chunk + 1) * step) {
                    // Joins two bytes little-endian into a signed 16-bit sample, masking the low
                    // byte so its sign does not spread, then takes the absolute value. The bytes
                    // 0x00, 0x80 give -32768, whose absolute value is 32768.
                    peak = maxOf(peak, abs(((bytes[i + 1].toInt() shl 8) or (bytes[i].toInt() and 0xFF)).toShort().toInt()))
                    i += 2
                }
                // Divides by 32767, so a full-scale negative sample gives slightly more than 1.
                peak / Short.MAX_VALUE.toFloat()
            }
            // Length in milliseconds: 88200 bytes at 88200 bytes a second gives 1000.
            return SoundRawData(bytes.size * 1000L / bytesPerSecond, amplitudes)
        }

    fun createVoiceFolder() {
        voiceFolder.mkdirs()
    }

    /**
     * Must run before startRecording. It keeps the listener, makes sure the folder exists, names a
     * new file by the current time and empties the buffer, so a new recording is not appended to
     * the last one.
     */
    fun prepare(listener: VoiceRecorderErrorListener) {
        errorListener = listener
        createVoiceFolder()
        recordingFile = File(voiceFolder, "voice_${System.currentTimeMillis()}.wav")
        synchronized(pcm) { pcm.reset() }
    }

    /**
     * Reads the microphone until [stopRecording] or until maxDurationMs of sound is read; in the
     * latter case [onLimitReached] is called. Blocks the calling thread.
     */
    fun startRecording(maxDurationMs: Long, onLimitReached: () -> Unit) {
        // Any channel count other than 1 is treated as stereo.
        val channelConfig = if (channels == 1) AudioFormat.CHANNEL_IN_MONO else AudioFormat.CHANNEL_IN_STEREO
        // The platform minimum buffer, raised to at least a tenth of a second of sound. For 44100
        // Hz mono that floor is 4410 × 2 = 8820 bytes.
        val bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT)
            .coerceAtLeast(sampleRate / 10 * channels * 2)
        // Byte cap for maxDurationMs, computed in Long with the multiplication before the
        // division: 10000 ms at 44100 Hz mono gives 441000 samples, or 882000 bytes.
        val maxBytes = maxDurationMs * sampleRate / 1000 * channels * 2
        try {
            val record = AudioRecord(
                MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize
            )
            audioRecord = record
            record.startRecording()
            recording = true
            val buffer = ByteArray(bufferSize)
            // Each read blocks until the recorder has bytes. The loop stops once stopRecording,
            // release, the size cap or an error clears the flag.
            while (recording) {
                val read = record.read(buffer, 0, buffer.size)
                // A negative count is an error code. Throwing it sends it to the catch below and
                // so to the listener.
                if (read < 0) throw IllegalStateException("AudioRecord read error $read")
                val size = synchronized(pcm) {
                    // Writes only what still fits under maxBytes, so the buffer never grows past
                    // the cap. The new size is taken under the same lock.
                    pcm.write(buffer, 0, minOf(read.toLong(), maxBytes - pcm.size()).toInt())
                    pcm.size()
                }
                // onLimitReached runs on the recording thread, and the loop then ends.
                if (size >= maxBytes) {
                    recording = false
                    onLimitReached()
                }
            }
        } catch (e: Exception) {
            recording = false
            errorListener?.onError(e)
        }
    }

    fun stopRecording() {
        recording = false
    }

    fun release() {
        recording = false
        // A failure of stop is swallowed so that release still runs.
        audioRecord?.let {
            runCatching { it.stop() }
            it.release()
        }
        audioRecord = null
    }
}
