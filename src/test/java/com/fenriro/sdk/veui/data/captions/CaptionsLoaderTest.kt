/*
 * Writes a silent 5-second WAV, asks the Koin-provided CaptionsLoader for English captions with a
 * StandInServer behind the captionsUrl property, and checks the caption times and that each
 * caption has text.
 */
package com.fenriro.sdk.veui.data.captions

import com.fenriro.sdk.StandInServer
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.setLicense
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import java.io.DataOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** Generating captions: the captions of an audio file come from the captions stand-in, timed over it. */
@RunWith(RobolectricTestRunner::class)
class CaptionsLoaderTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        setLicense(License(supportsVeSdk = true))
        server = StandInServer("captions")
        // Points the Koin property captionsUrl at the server's captions path before the loader is
        // resolved in the test.
        GlobalContext.get().setProperty("captionsUrl", server.address + "captions")
    }

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    /** A silent mono 16-bit PCM WAV file of [seconds] at 8 kHz. */
    private fun wav(seconds: Int): File = folder.newFile("caption_1.wav").apply {
        // Data size in bytes: 8000 samples per second times 2 bytes times seconds, 80000 for 5
        // seconds.
        val data = 8000 * 2 * seconds
        DataOutputStream(outputStream()).use { out ->
            fun le32(v: Int) = out.writeInt(Integer.reverseBytes(v))
            fun le16(v: Int) = out.writeShort(java.lang.Short.reverseBytes(v.toShort()).toInt())
            // The RIFF size counts the 36 header bytes after it plus the data.
            out.writeBytes("RIFF"); le32(36 + data); out.writeBytes("WAVEfmt ")
            // A 16-byte fmt chunk: PCM format 1, one channel, 8000 Hz, 16000 bytes per second,
            // 2-byte frames, 16 bits per sample.
            le32(16); le16(1); le16(1); le32(8000); le32(16000); le16(2); le16(16)
            out.writeBytes("data"); le32(data); out.write(ByteArray(data))
        }
    }

    @Test(timeout = 60_000)
    fun captionsAreTimedOverTheAudio() = runBlocking {
        val loader = GlobalContext.get().get<CaptionsLoader>()

        val captions = loader.load(wav(5), CaptionsLanguage.ENGLISH)

        // The test expects 2-second pieces, the last one cut at the 5-second end of the audio.
        assertEquals(listOf(0L to 2_000L, 2_000L to 4_000L, 4_000L to 5_000L), captions.map { it.startTime to it.endTime })
        assertTrue(captions.all { it.text.isNotBlank() })
    }
}
