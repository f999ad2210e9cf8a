/*
 * Feeds the recorder a fixed square wave through ShadowAudioRecord, records with a 500 ms limit,
 * and checks how often the limit callback ran, the PCM bytes and the summary in soundRawData.
 */
package com.fenriro.sdk.veui.data

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAudioRecord
import java.nio.ByteBuffer

/** The voice-over recorder: it stops by itself at the time left, and measures what it read. */
@RunWith(RobolectricTestRunner::class)
class VoiceRecorderTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun stopsAtTheLimitAndMeasuresTheRecording() {
        // The microphone gives a full-scale square wave: +max, -max, ...
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                    for (i in 0 until sizeInBytes / 2) {
                        // Samples alternate 32767 and -32767, each written little-endian, low byte
                        // first.
                        val sample = if (i % 2 == 0) Short.MAX_VALUE else (-Short.MAX_VALUE).toShort()
                        audioData[offsetInBytes + 2 * i] = (sample.toInt() and 0xFF).toByte()
                        audioData[offsetInBytes + 2 * i + 1] = (sample.toInt() shr 8).toByte()
                    }
                    // Reports every requested byte as read, so each read fills the buffer.
                    return sizeInBytes
                }

                override fun readInDirectBuffer(audioBuffer: ByteBuffer, sizeInBytes: Int, isBlocking: Boolean) = sizeInBytes
            }
        }
        // With 8000 Hz and the mono 16-bit sound the assertions assume, one second is 16000 bytes.
        val recorder = VoiceRecorder.builder(RuntimeEnvironment.getApplication()).setSampleRate(8000).build()
        val errors = mutableListOf<Throwable>()
        recorder.prepare(object : VoiceRecorderErrorListener {
            override fun onError(throwable: Throwable) {
                errors += throwable
            }
        })
        var limitReached = 0

        // The checks follow at once, so the test expects startRecording to return only after the
        // limit callback has run.
        recorder.startRecording(maxDurationMs = 500) { limitReached++ }

        assertEquals(emptyList<Throwable>(), errors)
        assertEquals(1, limitReached)
        // 500 ms of 8 kHz mono 16-bit sound, no more.
        val pcm = recorder.recordedBytesArray
        // 500 ms is 4000 samples of 2 bytes each, 8000 bytes.
        assertEquals(8000, pcm.size)
        // 32767 is 0x7FFF and -32767 is 0x8001, so the first two samples read FF 7F 01 80.
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0x7F, 0x01, 0x80.toByte()), pcm.copyOf(4))
        val wave = recorder.soundRawData
        assertEquals(500L, wave.durationMs)
        // Ten amplitude values for 500 ms, each of them 1f for the full-scale wave.
        assertEquals(10, wave.amplitudes.size)
        assertTrue(wave.amplitudes.all { it == 1f })
        assertTrue(recorder.recordingFile.parentFile!!.isDirectory)
        recorder.release()
    }
}
