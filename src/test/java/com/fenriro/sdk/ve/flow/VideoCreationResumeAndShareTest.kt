package com.fenriro.sdk.ve.flow

import android.app.ActivityManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.util.Size
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.fenriro.sdk.cameraui.data.PipConfig
import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.recordTwoClips
import com.fenriro.sdk.setLicense
import com.fenriro.sdk.tap
import com.fenriro.sdk.startBehindLicence
import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.export.data.ExportStopReason
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper
import com.fenriro.sdk.veui.domain.EditorArgs
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import com.fenriro.sdk.veui.R as VeUiR
import com.google.android.material.slider.RangeSlider
import java.util.concurrent.TimeUnit
import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2Fragment
import com.fenriro.sdk.veui.ui.sharing.SharingActionHandler
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/**
 * The PiP entry, the editor start in V2, resuming the unfinished session and closing after sharing
 * from VideoCreationActivity as its intents start it, behind the licence check as in
 * VideoCreationActivityTest.
 */
@RunWith(RobolectricTestRunner::class)
class VideoCreationResumeAndShareTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val app get() = RuntimeEnvironment.getApplication()
    private val koin get() = GlobalContext.get()
    private val controllers = mutableListOf<ActivityController<VideoCreationActivity>>()

    @After
    fun tearDown() {
        controllers.filterNot { it.get().isDestroyed }.forEach { leave(it.get()) }
        setLicense(License.EMPTY)
        stopKoin()
    }


    /** Flow steps wait up to 20 s: an export's first percent can take long on a loaded machine. */
    private fun waitFor(condition: () -> Boolean) = com.fenriro.sdk.waitFor(20_000, condition)

    /** Starts the activity; once the check has answered, goes on as after a valid licence. */
    private fun start(intent: Intent): VideoCreationActivity =
        startBehindLicence(intent, License(supportsVeSdk = true)).also { controllers += it }.get()

    /** The activity goes; its editor gives its player back, as its surface going would. */
    private fun leave(activity: VideoCreationActivity) {
        controllers.single { it.get() === activity }.pause().stop().destroy()
        koin.get<VideoPlayerStateHelper>().release(SurfaceView(app).holder)
        koin.get<VideoPlayerProvider>().clear(true)
    }

    private fun VideoCreationActivity.shows(tag: String): Fragment? {
        waitFor { supportFragmentManager.findFragmentByTag(tag)?.isResumed == true }
        assertTrue(binding.videoCreationFragmentContainer.isVisible)
        return supportFragmentManager.findFragmentByTag(tag)
    }

    private fun video(name: String): Uri {
        val uri = Uri.fromFile(folder.newFile(name))
        val source = DataSource.toDataSource(app, uri)
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "32")
        for (timeMs in 0L until 5000L step 1250L) {
            ShadowMediaMetadataRetriever.addFrame(source, timeMs * 1000, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888))
        }
        return uri
    }

    private fun photo(name: String, color: Int = Color.BLUE): File = folder.newFile(name).apply {
        outputStream().use { Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun memory(bytes: Long) = shadowOf(app.getSystemService(ActivityManager::class.java))
        .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = bytes })

    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** A PiP video opens the camera with its player and its settings. */
    @Test(timeout = 60_000)
    fun pipEntryOpensTheCameraWithItsSettings() {
        memory(4L shl 30)
        val pip = PipConfig(Uri.fromFile(photo("pip.png")), openPictureInPictureSettings = true)
        val activity = start(VideoCreationActivity.startFromCamera(app, pip))
        val camera = activity.shows("CameraFragment") as CameraFragment
        // The PiP video's first frame beside the camera, and its settings open.
        waitFor { camera.cameraViewModel.pipPositionMs == 0 }
        waitFor { camera.childFragmentManager.findFragmentByTag("PipSettingsDialog") != null }
        assertFalse(activity.isFinishing)
    }

    /** The PiP entry on a device rated too low for PiP: the snackbar says so, then the screens close. */
    @Test(timeout = 60_000)
    fun pipEntryWithoutPipSupportTellsSoAndFinishes() {
        memory(1L shl 30)
        val pip = PipConfig(Uri.fromFile(photo("pip.png")))
        val activity = start(VideoCreationActivity.startFromCamera(app, pip))
        assertTrue(activity.isFinishing)
        waitFor { activity.getString(R.string.pip_not_supported) in activity.window.decorView.texts() }
    }

    private fun VideoCreationActivity.answerRestore(button: Int) {
        waitFor { supportFragmentManager.fragments.any { it is DialogFragment } }
        val dialog = supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog as AlertDialog
        assertTrue(dialog.window!!.decorView.texts().contains(getString(com.fenriro.sdk.core.ui.R.string.draft_alert_restore)))
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Fragment.editorRanges() =
        requireArguments().getParcelable<EditorArgs>(EditorFragment.EXTRA_EDITOR_ARGS)!!.videoRanges.data
            .map { Triple(it.sourceUri, it.playFromMs, it.playToMs) }

    /**
     * A session left in the editor, reached from the camera through the trimmer, is offered
     * when the camera opens again; restoring brings the editor back with the clips as trimmed,
     * starting over opens the camera on a new session without the old clips.
     */
    @Test(timeout = 120_000)
    fun unfinishedSessionComesBackOrIsDiscardedOnTheCameraEntry() {
        val first = start(VideoCreationActivity.startFromCamera(app))
        val camera = first.shows("CameraFragment") as CameraFragment
        val overlay = camera.binding.cameraOverlayView.cameraOverlayBinding
        camera.recordTwoClips(2_500)
        waitFor { camera.cameraViewModel.getVideoRecordingTimeline().list().size == 2 }
        tap(overlay.cameraOverlayNextBtn)
        val trimmer = first.shows("VideoTrimmerFragment") as VideoTrimmerFragment
        // The first clip loses its first half second.
        trimmer.requireView().requireViewById<RangeSlider>(VeUiR.id.trimmerRangeSlider).apply { values = listOf(500f, valueTo) }
        trimmer.trimSelected()
        tap(trimmer.requireView().requireViewById(VeUiR.id.trimmerNextButton))
        val trimmed = first.shows("EditorFragment")!!.editorRanges()
        assertEquals(500L, trimmed.first().second)
        leave(first)

        val restored = start(VideoCreationActivity.startFromCamera(app))
        restored.answerRestore(AlertDialog.BUTTON_POSITIVE)
        assertEquals(trimmed, restored.shows("EditorFragment")!!.editorRanges())
        leave(restored)

        val discarded = start(VideoCreationActivity.startFromCamera(app))
        discarded.answerRestore(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(discarded.shows("CameraFragment") is CameraFragment)
        assertNull(discarded.supportFragmentManager.findFragmentByTag("EditorFragment"))
        assertNull(koin.get<EditorSessionHelper>().getLastEditorSession(false))
        assertTrue(trimmed.none { (clip) -> File(clip.path!!).exists() })
    }

    /**
     * The editor start with EXTRA_USE_EDITOR_V2 opens the V2 editor; left unfinished,
     * its session comes back in the V2 editor on the camera entry.
     */
    @Test(timeout = 90_000)
    fun editorStartWithV2OpensTheV2EditorAndItsSessionComesBack() {
        val v2 = bundleOf("EXTRA_USE_EDITOR_V2" to true)
        val first = start(VideoCreationActivity.startFromEditor(app, arrayOf(video("clip.mp4")), extras = v2))
        val editor = first.shows("VEV2EditorFragment") as VideoEditorV2Fragment
        assertEquals(1, editor.viewModel.videoPlaylistData.value!!.videos.size)
        leave(first)

        val restored = start(VideoCreationActivity.startFromCamera(app, extras = v2))
        restored.answerRestore(AlertDialog.BUTTON_POSITIVE)
        val back = restored.shows("VEV2EditorFragment") as VideoEditorV2Fragment
        waitFor { back.viewModel.videoPlaylistData.value?.videos?.size == 1 }
    }

    /** Closing the sharing while the activity's export runs cancels it and closes the screens. */
    @Test(timeout = 60_000)
    fun closingTheSharingCancelsTheExportAndFinishes() {
        val activity = start(VideoCreationActivity.startFromEditor(app, arrayOf(video("clip.mp4"))))
        activity.shows("EditorFragment")
        activity.onEditorNext(false, null)
        activity.shows("CoverFragment")
        // The editor's Next would hand on the clip, which the export cannot decode here:
        // photos instead, 10,000 s of them, so the export still runs when the sharing closes
        // (100 s take under a second).
        val ranges = List(10) { VideoRecordRange(durationMs = 1_000_000, speed = 1f, sourceUri = Uri.fromFile(photo("p$it.png", Color.RED + it)), mimeType = "image/png", type = VideoSourceType.GALLERY) }
        koin.get<ExportParamsHolder>().setExportTaskParams(
            ExportTaskParams(Effects(), VideoRangeList(ranges), emptyList(), 1f, Size(360, 640), AspectRatio(9.0 / 16), VideoResolution.Exact.VGA360, true)
        )
        activity.onCoverNext(Uri.fromFile(photo("cover.png")))
        val flow = koin.get<ExportFlowManager>()
        waitFor { (flow.resultData.value as? ExportResult.Progress)?.percentage?.let { it > 0 } == true }

        koin.get<SharingActionHandler>().onClose(activity, null)
        waitFor { flow.resultData.value !is ExportResult.Progress }
        assertEquals(ExportResult.Stopped(ExportStopReason.CANCEL), flow.resultData.value)
        assertTrue(activity.isFinishing)
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

}
