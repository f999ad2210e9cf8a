/*
 * Checks the export's rules through the Koin-provided ExportParamsProvider and ExportManager.
 * These rules are the output size and file name for each resolution and aspect, the frame count of
 * a sped-up photo, and music mixed into an extra audio file at its offset and volume. They also
 * cover progress that only rises to 100, the mapping of failures to ExportError, and a stop
 * between files that removes all output. The helpers build the inputs: task for params lookups,
 * params for one output file, photo for a small PNG range, and music for a constant-sample track
 * registered with Robolectric's extractor.
 */
package com.fenriro.sdk.export

import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaFormat
import android.net.Uri
import android.os.ParcelUuid
import android.util.Size
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.effects.ve.speed.RapidEffect
import com.fenriro.sdk.export.data.DefaultExportErrorParser
import com.fenriro.sdk.export.data.ExportError
import com.fenriro.sdk.export.data.ExportParams
import com.fenriro.sdk.export.data.ExportParamsProvider
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.export.internal.ExportManager
import com.fenriro.sdk.export.internal.exceptions.ExportProcessException
import com.fenriro.sdk.export.internal.exceptions.ExportStoppedException
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** The rules the export rests on: params per resolution, speed and music, progress, errors, stop. */
@RunWith(RobolectricTestRunner::class)
class ExportRulesTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun paramsFollowTheResolutionAndAspect() {
        val provider = GlobalContext.get().get<ExportParamsProvider>()
        val exportDir = File(context.getExternalFilesDir(""), "export")
        // Each row holds a resolution, an aspect and the expected size. At 9:16 the sizes are
        // portrait, 360x640 and 720x1280, while 16:9 at FHD gives landscape 1920x1080.
        listOf(
            Triple(VideoResolution.Exact.VGA360, 9.0 / 16.0, Size(360, 640)),
            Triple(VideoResolution.Exact.HD, 9.0 / 16.0, Size(720, 1280)),
            Triple(VideoResolution.Exact.FHD, 16.0 / 9.0, Size(1920, 1080))
        ).forEach { (resolution, aspect, size) ->
            val params = provider.provideExportParams(task(resolution), AspectRatio(aspect)).single()
            assertEquals(resolution, params.resolution)
            assertEquals(size, params.size)
            // The file is named from the resolution's size, so VGA360 writes
            // export/export_360p.mp4 under the app's external files folder.
            assertEquals(File(exportDir, "export_${resolution.size}p.mp4"), params.resultFile)
        }
    }

    @Test(timeout = 60_000)
    fun speedMusicProgressErrorsAndStop() {
        val manager = GlobalContext.get().get<ExportManager>()

        // Twice as fast, a 600 ms photo takes 300 ms: 9 frames. In the next file, music of 200 ms
        // plays from 100 ms at half volume, also into the extra audio file. The progress runs over
        // both files.
        val fast = Effects().apply {
            // RapidEffect over the photo's whole 600 ms timeline halves its output to 300 ms,
            // which at 1/30 s a frame is 9 frames.
            speedStack.push(SpeedTimedEffect(RapidEffect(), TimeBundle(0, 0), 0, TimeBundle(0, 600), 600))
        }
        val audio = File(folder.root, "audio.m4a")
        val progress = mutableListOf<Int>()
        // Both files go through one export call, and the callback collects every progress
        // percentage across them.
        val videos = manager.export(
            context,
            listOf(
                params("fast", listOf(photo(600)), fast),
                params("music", listOf(photo(300)), music = listOf(music(100, 200, 0.5f)), extraAudio = Uri.fromFile(audio))
            )
        ) { progress += it }
        // Reads the extra audio file as little-endian 16-bit samples. At 44.1 kHz stereo, 100 ms
        // is 4410 frames times 2 channels, or 8820 zeros. The 200 ms of music is 17640 samples of
        // 1000 times 0.5.
        val samples = ByteBuffer.wrap(audio.readBytes()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
            .let { buffer -> ShortArray(buffer.remaining()).also { buffer.get(it) } }
        // 44.1 kHz stereo: 100 ms of silence, then 200 ms of the music at half its 1000.
        assertEquals(List(8820) { 0 } + List(17640) { 500 }, samples.map { it.toInt() })
        // Each encoded frame takes one 8-byte Long in the output, so 9 frames make a 72-byte file.
        assertEquals(9 * Long.SIZE_BYTES.toLong(), File(videos.first().fileUri.path!!).length())
        // Sorting must leave the list unchanged, so progress never went backwards.
        assertEquals(progress.sorted(), progress)
        // The fast file's last frame is near its end of output, half of the whole.
        assertTrue("$progress", progress.any { it in 40..49 } && progress.last() == 100)

        // A picture that cannot be read, or a file of no known kind, is the export's own failure;
        // nothing is left behind.
        val parser = DefaultExportErrorParser()
        listOf(
            photo(300).copy(sourceUri = Uri.fromFile(File(folder.root, "gone.png"))),
            photo(300).copy(mimeType = "text/plain")
        ).forEach { range ->
            val failure = runCatching { manager.export(context, listOf(params("bad", listOf(range)))) {} }
            // Both a missing picture and an unknown MIME type surface as ExportProcessException,
            // which DefaultExportErrorParser maps to ExportError.PROCESS.
            assertTrue("$failure", failure.exceptionOrNull() is ExportProcessException)
            assertEquals(ExportError.PROCESS, parser.parse(failure.exceptionOrNull()!!))
            // The failed output is removed, so the named file does not exist afterwards.
            assertFalse(File(folder.root, "bad.mp4").exists())
        }
        // An exception of no known kind maps to UNKNOWN.
        assertEquals(ExportError.UNKNOWN, parser.parse(IllegalStateException()))
        // A MediaCodec.CodecException built through reflection from error code 0, action code 0
        // and a message. The parser maps it to CODEC.
        val codecFailure = ReflectionHelpers.callConstructor(
            MediaCodec.CodecException::class.java,
            ClassParameter.from(Int::class.javaPrimitiveType, 0),
            ClassParameter.from(Int::class.javaPrimitiveType, 0),
            ClassParameter.from(String::class.java, "encoder failed")
        )
        assertEquals(ExportError.CODEC, parser.parse(codecFailure))

        // Stopped between two files: the second is not made and the first is deleted.
        try {
            manager.export(context, listOf(params("first", listOf(photo(300))), params("second", listOf(photo(300))))) {
                // With two files, 50 is where the first file's share of progress ends, so the stop
                // lands between them.
                if (it == 50) manager.stop()
            }
            // Reaching this line means export returned normally instead of throwing
            // ExportStoppedException.
            fail("not stopped")
        } catch (e: ExportStoppedException) {
            assertFalse(File(folder.root, "first.mp4").exists() || File(folder.root, "second.mp4").exists())
        }
    }

    /**
     * Builds a task with no ranges and a 9:16 preview of 360x640. Only the export resolution
     * changes between calls.
     */
    private fun task(resolution: VideoResolution.Exact) = ExportTaskParams(
        Effects(), VideoRangeList(emptyList()), emptyList(), 1f, Size(360, 640), AspectRatio(9.0 / 16.0), resolution, true
    )

    /**
     * Describes one output file, named name plus .mp4 in the temporary folder at VGA360. It has no
     * effects, music or extra audio unless they are given.
     */
    private fun params(
        name: String,
        ranges: List<VideoRecordRange>,
        effects: Effects = Effects(),
        music: List<MusicEffect> = emptyList(),
        extraAudio: Uri = Uri.EMPTY
    ) = ExportParams(
        VideoRangeList(ranges), effects, music, 1f, VideoResolution.Exact.VGA360, Size(360, 640),
        folder.root, name, extraAudio, false
    )

    private fun photo(durationMs: Long): VideoRecordRange {
        // createTempFile gives each photo a distinct name, so several photos can share the folder.
        val file = File.createTempFile("photo", ".png", folder.root)
        file.outputStream().use {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        return VideoRecordRange(
            durationMs = durationMs,
            speed = 1f,
            sourceUri = Uri.fromFile(file),
            mimeType = "image/png",
            type = VideoSourceType.GALLERY
        )
    }

    /** A track of constant 16-bit samples of 1000, as Robolectric's extractor serves it. */
    private fun music(startMs: Long, durationMs: Long, volume: Float): MusicEffect {
        // newFile refuses a name that already exists, so music is built at most once per test.
        val uri = Uri.fromFile(folder.newFile("music.wav"))
        // Allocates the bytes for durationMs of 44.1 kHz stereo 16-bit audio. For 200 ms that is
        // 8820 frames of 4 bytes, or 35280 bytes, all filled with the sample 1000.
        val pcm = ByteBuffer.allocate((durationMs * 44_100 / 1000 * 4).toInt()).order(ByteOrder.LITTLE_ENDIAN)
        while (pcm.hasRemaining()) pcm.putShort(1000)
        ShadowMediaExtractor.addTrack(
            DataSource.toDataSource(context, uri, null),
            MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44_100, 2),
            pcm.array()
        )
        return object : MusicEffect {
            override val uuid = ParcelUuid.fromString("00000000-0000-0000-0000-000000000001")
            override val sourceUri = uri
            override val playUri = uri
            override val startOnSourceMs = 0L
            // The track starts on the timeline at startMs and plays from the beginning of its
            // source.
            override val startOnTimelineMs = startMs
            override val effectDurationMs = durationMs
            override val normalSpeedEffectDurationMs = durationMs
            override val volume = volume
            // There is no fade, and equalizerEffect below is null, so the mixed samples keep one
            // level throughout, as the sample check expects.
            override val fadeEffect = FadeEffect.EMPTY
            override val equalizerEffect = null
        }
    }
}
