package com.fenriro.sdk.export

import android.graphics.Color
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import android.util.Size
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.effects.ve.visual.vhs.VHSDrawable
import com.fenriro.sdk.export.data.ExportError
import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.export.data.ExportStopReason
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.photoClip
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.DataInputStream
import java.io.File
import java.time.Duration

/**
 * The export: the editor's ranges, effects and params go to the program's
 * ExportFlowManager, which writes the file into the export folder and ends in ExportResult. The
 * device's decoder and encoder are Robolectric's (the encoder surface through the stand-in in
 * stubs/robolectric), so each encoded frame is its presentation time, as the export computed it.
 */
@RunWith(RobolectricTestRunner::class)
class ExportFlowTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test(timeout = 60_000)
    fun exportsRangesWithEffectsStopsAndFails() {
        val flow = GlobalContext.get().get<ExportFlowManager>()

        // A 300 ms video with a visual effect over it, then a 300 ms photo.
        val video = videoRange(300)
        val effects = Effects().apply {
            visualStack.push(VisualTimedEffect(VHSDrawable(), TimeBundle(0, 0), 0, TimeBundle(0, 300), 300))
        }
        val progress = mutableListOf<Int>()
        flow.resultData.observeForever { if (it is ExportResult.Progress) progress += it.percentage }
        val success = export(flow, task(listOf(video, photoRange(300, Color.RED)), effects))
        assertTrue("$success", success is ExportResult.Success)
        val file = File(requireNotNull((success as ExportResult.Success).videoList.single().fileUri.path))
        assertEquals(File(context.getExternalFilesDir(""), "export/export_360p.mp4"), file)
        // One frame of the video at 0, then the photo's 9 frames of 1/30 s from 300 ms on.
        val photoFramesNs = (0 until 9).map { 300_000_000L + it * 33_333_333L }
        assertEquals(listOf(0L) + photoFramesNs, framesOf(file))
        assertEquals(Uri.fromFile(file), success.additionalExportData.getBundle("export_output")?.get(file.name))
        // Posted progress may be merged on the main thread: it starts at 0 and never goes back.
        assertTrue("$progress", progress.first() == 0 && progress == progress.sorted())

        // Cancelled while the first of five long photos is exported: stopped, nothing left behind.
        val long = task(List(5) { photoRange(3000, Color.GREEN + it) }, Effects())
        flow.startExport(long, null)
        waitFor(flow) { (it as? ExportResult.Progress)?.percentage?.let { p -> p > 0 } == true }
        flow.stopExport(ExportStopReason.CANCEL)
        assertEquals(ExportResult.Stopped(ExportStopReason.CANCEL), waitForEnd(flow))
        assertFalse(file.exists())

        // A range whose file does not exist.
        val missing = video.copy(sourceUri = Uri.fromFile(File(folder.root, "missing.mp4")))
        assertEquals(ExportResult.Error(ExportError.UNKNOWN), export(flow, task(listOf(missing), Effects())))
    }

    private fun task(ranges: List<VideoRecordRange>, effects: Effects) = ExportTaskParams(
        effects = effects,
        videos = VideoRangeList(ranges),
        music = emptyList(),
        videoVolume = 1f,
        previewSize = Size(360, 640),
        previewAspectRatio = AspectRatio(9.0 / 16.0),
        exportSize = VideoResolution.Exact.VGA360,
        releasePlayer = true
    )

    /** A video file as Robolectric's extractor serves it: one video track of a single sample. */
    private fun videoRange(durationMs: Long): VideoRecordRange {
        val file = folder.newFile("clip.mp4")
        val uri = Uri.fromFile(file)
        ShadowMediaExtractor.addTrack(
            DataSource.toDataSource(context, uri, null),
            MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 64),
            ByteArray(16)
        )
        return VideoRecordRange(durationMs = durationMs, speed = 1f, sourceUri = uri, type = VideoSourceType.GALLERY)
    }

    private fun photoRange(durationMs: Long, color: Int) = folder.photoClip("photo$color.png", color, durationMs)

    /** The presentation times (ns) of the frames in the file, as the encoder stand-in wrote them. */
    private fun framesOf(file: File): List<Long> = DataInputStream(file.inputStream()).use { input ->
        List((file.length() / Long.SIZE_BYTES).toInt()) { input.readLong() }
    }

    private fun export(flow: ExportFlowManager, task: ExportTaskParams): ExportResult {
        flow.startExport(task, null)
        return waitForEnd(flow)
    }

    private fun waitForEnd(flow: ExportFlowManager): ExportResult =
        waitFor(flow) { it !is ExportResult.Progress && it !is ExportResult.Inactive }

    private fun waitFor(flow: ExportFlowManager, condition: (ExportResult?) -> Boolean): ExportResult {
        val deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos()
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val result = flow.resultData.value
            if (condition(result)) return requireNotNull(result)
            assertTrue("timed out at $result", System.nanoTime() < deadline)
            Thread.sleep(5)
        }
    }
}
