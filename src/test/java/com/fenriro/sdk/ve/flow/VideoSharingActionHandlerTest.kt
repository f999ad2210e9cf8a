package com.fenriro.sdk.ve.flow

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.util.Size
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.export.data.ExportStopReason
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.veui.ui.sharing.SharingActionHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Job 26: closing the sharing of an export, through the program's SharingActionHandler, cancels
 * an export still running and closes the screen.
 */
@RunWith(RobolectricTestRunner::class)
class VideoSharingActionHandlerTest {

    @get:Rule
    val folder = TemporaryFolder()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test(timeout = 60_000)
    fun closingCancelsTheRunningExportAndFinishes() {
        val flow = GlobalContext.get().get<ExportFlowManager>()
        val handler = GlobalContext.get().get<SharingActionHandler>()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        flow.startExport(task(List(3) { photoRange(3000, Color.BLUE + it) }), null)
        waitFor(flow) { (it as? ExportResult.Progress)?.percentage?.let { p -> p > 0 } == true }
        handler.onClose(activity, null)

        assertEquals(ExportResult.Stopped(ExportStopReason.CANCEL), waitFor(flow) { it !is ExportResult.Progress })
        assertTrue(activity.isFinishing)
    }

    private fun task(ranges: List<VideoRecordRange>) = ExportTaskParams(
        effects = Effects(),
        videos = VideoRangeList(ranges),
        music = emptyList(),
        videoVolume = 1f,
        previewSize = Size(360, 640),
        previewAspectRatio = AspectRatio(9.0 / 16.0),
        exportSize = VideoResolution.Exact.VGA360,
        releasePlayer = true
    )

    private fun photoRange(durationMs: Long, color: Int): VideoRecordRange {
        val file = folder.newFile("photo$color.png")
        val bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return VideoRecordRange(
            durationMs = durationMs,
            speed = 1f,
            sourceUri = Uri.fromFile(file),
            mimeType = "image/png",
            type = VideoSourceType.GALLERY
        )
    }

    private fun waitFor(flow: ExportFlowManager, condition: (ExportResult?) -> Boolean): ExportResult {
        val deadline = System.nanoTime() + 30_000_000_000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val result = flow.resultData.value
            if (condition(result)) return requireNotNull(result)
            assertTrue("timed out at $result", System.nanoTime() < deadline)
            Thread.sleep(5)
        }
    }
}
