package com.fenriro.sdk.ve.flow

import android.view.View
import android.Manifest
import android.app.ActivityManager
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ConfigurationInfo
import android.graphics.Bitmap
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.opengl.EGL14
import android.os.Bundle
import android.os.Looper
import android.util.Size
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.setEglNoHandles
import com.fenriro.sdk.setLicense
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.export.data.ExportStopReason
import com.fenriro.sdk.veui.domain.EditorArgs
import com.fenriro.sdk.gallery.TestMedia
import com.fenriro.sdk.gallery.ui.GalleryFragment
import com.fenriro.sdk.gallery.ui.GalleryPagerFragment
import com.fenriro.sdk.gallery.data.GalleryResource
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.ve.flow.VideoCreationViewModel.VideoImportProcess
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.core.ui.R as CoreUiR
import com.fenriro.sdk.veui.ui.autocut.AutoCutFragment
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.ui.drafts.DraftsFragment
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaExtractor
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.util.DataSource

/**
 * Jobs 1, 3, 4, 5, 6 and 8, and refused permissions, from their start: VideoCreationActivity
 * opened with the intent its start function builds. The licence check answers "not valid" here (no
 * licence layer); each test goes on behind it, as the activity does after a valid answer
 * (startEditorFlow).
 */
@RunWith(RobolectricTestRunner::class)
class VideoCreationActivityTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var controller: ActivityController<VideoCreationActivity>

    private val permissions = arrayOf(
        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.ACCESS_MEDIA_LOCATION
    )

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // The editor draws with OpenGL ES 3.0.
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x30000 })
        shadowOf(app).grantPermissions(*permissions)
        // Robolectric's EGL14 leaves its EGL_NO_* constants null; the editor player's GL thread needs them.
        setEglNoHandles()
        // The device's free space, for the folders of every draft (each start with its own media makes one).
        ShadowStatFs.registerStats(app.filesDir, 1_000_000, 1_000_000, 1_000_000)
    }

    @After
    fun tearDown() {
        if (this::controller.isInitialized) controller.pause().stop().destroy()
        setLicense(License.EMPTY)
        stopKoin()
    }


    /** Flow steps wait up to 20 s: an export's first percent can take long on a loaded machine. */
    private fun waitFor(condition: () -> Boolean) = com.fenriro.sdk.waitFor(20_000, condition)

    /** Starts the activity; once the check has answered, goes on as after a valid licence. */
    private fun start(intent: Intent, license: License = License(supportsVeSdk = true)): VideoCreationActivity {
        setLicense(license)
        controller = Robolectric.buildActivity(VideoCreationActivity::class.java, intent).create()
        val activity = controller.get()
        waitFor { activity.binding.revokedLicenseParentView.root.isVisible }
        // The failed check dropped the licence's features: the test gives them again.
        setLicense(license)
        activity.binding.revokedLicenseParentView.root.isVisible = false
        VideoCreationActivity::class.java.getDeclaredMethod("startEditorFlow", Bundle::class.java)
            .apply { isAccessible = true }.invoke(activity, null)
        controller.start().postCreate(null).resume().visible()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun VideoCreationActivity.shows(tag: String): Fragment? {
        waitFor { supportFragmentManager.findFragmentByTag(tag)?.isResumed == true }
        assertTrue(binding.videoCreationFragmentContainer.isVisible)
        return supportFragmentManager.findFragmentByTag(tag)
    }

    /** A 5 s video as the metadata retriever reads it. */
    private fun video(name: String): Uri = described(Uri.fromFile(folder.newFile(name)))

    private fun described(uri: Uri): Uri {
        val source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri)
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "32")
        for (timeMs in 0L until 5000L step 1250L) {
            ShadowMediaMetadataRetriever.addFrame(source, timeMs * 1000, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888))
        }
        return uri
    }

    @Test(timeout = 60_000)
    fun cameraStartOpensTheCamera() {
        val activity = start(VideoCreationActivity.startFromCamera(RuntimeEnvironment.getApplication()))
        assertTrue(activity.shows("CameraFragment") is CameraFragment)
    }

    @Test(timeout = 60_000)
    fun galleryStartOpensTheGallery() {
        TestMedia.install()
        val activity = start(VideoCreationActivity.startFromGallery(RuntimeEnvironment.getApplication()))
        assertTrue(activity.shows(GalleryPagerFragment.TAG) is GalleryPagerFragment)
    }

    /** Refusing the camera (camera start) or the media storage (gallery start) shows its notice and no screen. */
    @Test(timeout = 60_000)
    fun refusedCameraOrStorageShowsItsNoticeAndNoScreen() {
        val app = RuntimeEnvironment.getApplication()
        listOf(
            Triple(VideoCreationActivity.startFromCamera(app), R.string.permission_camera_description_message, "CameraFragment"),
            Triple(VideoCreationActivity.startFromGallery(app), R.string.permission_gallery_description_message, GalleryPagerFragment.TAG)
        ).forEach { (intent, message, screen) ->
            if (this::controller.isInitialized) controller.pause().stop().destroy()
            shadowOf(app).denyPermissions(*permissions)
            val activity = start(intent)
            val request = shadowOf(activity).lastRequestedPermission
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
            shadowOf(Looper.getMainLooper()).idle()
            val notice = activity.supportFragmentManager.findFragmentByTag("InfoAlertDialogFragment") as DialogFragment
            assertEquals(app.getString(message), notice.requireView().requireViewById<TextView>(CoreUiR.id.alertDescriptionText).text)
            assertNull(activity.supportFragmentManager.findFragmentByTag(screen)?.takeIf { it.isResumed })
        }
    }

    @Test(timeout = 60_000)
    fun trimmerStartOpensTheTrimmerWithBothVideos() {
        val videos = arrayOf(video("first.mp4"), video("second.mp4"))
        val activity = start(VideoCreationActivity.startFromTrimmer(RuntimeEnvironment.getApplication(), videos))
        val trimmer = activity.shows("VideoTrimmerFragment") as VideoTrimmerFragment
        assertEquals(2, trimmer.requireView().requireViewById<RecyclerView>(R.id.trimmerThumbsRecyclerView).adapter!!.itemCount)
    }

    @Test(timeout = 60_000)
    fun editorStartOpensTheEditor() {
        val activity = start(VideoCreationActivity.startFromEditor(RuntimeEnvironment.getApplication(), arrayOf(video("clip.mp4"))))
        assertTrue(activity.shows("EditorFragment") is EditorFragment)
    }

    /** Job 12's start: with AutoCut in the licence, the editor's AutoCut button opens AutoCut over the editor's videos. */
    @Test(timeout = 60_000)
    fun editorAutoCutButtonOpensAutoCut() {
        val activity = start(
            VideoCreationActivity.startFromEditor(RuntimeEnvironment.getApplication(), arrayOf(video("clip.mp4"))),
            License(supportsVeSdk = true, supportsAutoCut = true)
        )
        val editor = activity.shows("EditorFragment")!!
        editor.requireView().requireViewById<View>(R.id.editorAutoCutBtn).apply { assertTrue(isVisible) }.performClick()
        assertTrue(activity.shows("AutoCut") is AutoCutFragment)
    }

    @Test(timeout = 60_000)
    fun draftsStartWithoutDraftsOpensTheDraftsList() {
        val activity = start(VideoCreationActivity.startFromDrafts(RuntimeEnvironment.getApplication()))
        assertTrue(activity.shows("DraftsFragment") is DraftsFragment)
    }

    /** Job 8: the editor's Next opens the cover screen; its Next exports and hands the result back. */
    @Test(timeout = 60_000)
    fun exportAfterTheCoverClosesWithTheResult() {
        val activity = start(VideoCreationActivity.startFromEditor(RuntimeEnvironment.getApplication(), arrayOf(video("clip.mp4"))))
        activity.shows("EditorFragment")
        // What the editor hands to the export on Next: a 300 ms photo.
        val photo = exportPhotos(300)
        activity.onEditorNext(false, null)
        activity.shows("CoverFragment")
        activity.onCoverNext(Uri.fromFile(photo))

        waitFor { activity.isFinishing }
        assertTrue(File((activity.result() as ExportResult.Success).videoList.single().fileUri.path!!).length() > 0)
    }

    /** Photos of [durationMs] each as the editor's Next would hand them to the export. */
    private fun exportPhotos(vararg durationMs: Long): File {
        val photo = folder.newFile().apply {
            outputStream().use { Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val ranges = durationMs.map { VideoRecordRange(durationMs = it, speed = 1f, sourceUri = Uri.fromFile(photo), mimeType = "image/png", type = VideoSourceType.GALLERY) }
        GlobalContext.get().get<ExportParamsHolder>().setExportTaskParams(
            ExportTaskParams(Effects(), VideoRangeList(ranges), emptyList(), 1f, Size(360, 640), AspectRatio(9.0 / 16), VideoResolution.Exact.VGA360, true)
        )
        return photo
    }

    private fun VideoCreationActivity.result(): ExportResult? =
        shadowOf(this).let { VideoExportResultContract().parseResult(it.resultCode, it.resultIntent) }

    /**
     * Job 8: the loading screen follows the export's progress and its cancel stops it, back on the
     * cover; an export interrupted by leaving the screens is offered again, and the retry closes
     * with the result.
     */
    @Test(timeout = 90_000)
    fun exportCanBeCancelledAndAfterAnInterruptRetried() {
        val activity = start(VideoCreationActivity.startFromEditor(RuntimeEnvironment.getApplication(), arrayOf(video("clip.mp4"))))
        activity.shows("EditorFragment")
        activity.onEditorNext(false, null)
        activity.shows("CoverFragment")
        // 100 s of photos, so the export still runs when it is cancelled (set once the editor has
        // gone, so that nothing it hands on later replaces them).
        val cover = Uri.fromFile(exportPhotos(*LongArray(10) { 10_000 }))
        activity.onCoverNext(cover)
        val flow = GlobalContext.get().get<ExportFlowManager>()
        val loading = { (activity.supportFragmentManager.findFragmentByTag("LoadingDialog") as? DialogFragment)?.dialog }
        waitFor { (loading()?.findViewById<ProgressBar>(R.id.loadingDialogProgressBar)?.progress ?: 0) > 0 }
        loading()!!.findViewById<View>(R.id.loadingDialogCancelButton)!!.performClick()
        waitFor { flow.resultData.value == ExportResult.Stopped(ExportStopReason.CANCEL) && loading() == null }
        assertFalse(activity.isFinishing)
        activity.shows("CoverFragment")

        activity.onCoverNext(cover)
        waitFor { loading() != null }
        controller.pause().stop()
        waitFor { flow.resultData.value == ExportResult.Stopped(ExportStopReason.INTERRUPT) }
        controller.start().resume()
        waitFor { activity.supportFragmentManager.fragments.any { it is DialogFragment && it.dialog is AlertDialog } }
        val retry = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog as AlertDialog
        retry.getButton(AlertDialog.BUTTON_POSITIVE).apply { assertEquals(activity.getString(R.string.editor_alert_export_interrupted_positive), text.toString()) }.performClick()
        waitFor { activity.isFinishing }
        assertTrue(File((activity.result() as ExportResult.Success).videoList.single().fileUri.path!!).length() > 0)
    }

    /**
     * Job 6: each editor start saves its own draft from the editor's Next (the second is asked to
     * save a new draft, not to update the first); the drafts start lists them with their length and
     * preview, and opening the first opens the editor on its video.
     */
    @Test(timeout = 120_000)
    fun draftsSavedFromTheEditorAreListedAndOpenInTheEditor() {
        val app = RuntimeEnvironment.getApplication()
        val clips = listOf(video("first.mp4"), video("second.mp4"))
        clips.forEach { clip ->
            val activity = start(VideoCreationActivity.startFromEditor(app, arrayOf(clip)))
            tap(activity.shows("EditorFragment")!!.requireView().requireViewById(R.id.editorNextBtn))
            waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(dialog.window!!.decorView.texts().contains(activity.getString(CoreUiR.string.draft_alert_save)))
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            activity.shows("CoverFragment")
            controller.pause().stop().destroy()
        }

        val activity = start(VideoCreationActivity.startFromDrafts(app))
        val list = activity.shows("DraftsFragment")!!.requireView().requireViewById<RecyclerView>(R.id.draftsRecyclerView)
        waitFor { (list.adapter?.itemCount ?: 0) > 0 && list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1) != null }
        val rows = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        rows.forEach { row ->
            assertEquals("00:05:000", row.requireViewById<TextView>(R.id.draftDurationText).text.toString())
        }
        assertEquals(clips.toSet(), rows.map { (it.tag as Draft).preview.uri }.toSet())
        rows.last { (it.tag as Draft).preview.uri == clips[0] }.requireViewById<View>(R.id.draftItemThumbnailImage).performClick()
        val editor = activity.shows("EditorFragment") as EditorFragment
        val args = editor.requireArguments().getParcelable<EditorArgs>(EditorFragment.EXTRA_EDITOR_ARGS)!!
        assertEquals(listOf(clips[0]), args.videoRanges.data.map { it.sourceUri })
    }

    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** Job 3: two videos chosen in the gallery are imported, with the import's progress, into the trimmer. */
    @Test(timeout = 60_000)
    fun galleryVideosChosenAreImportedIntoTheTrimmer() {
        TestMedia.install()
        val app = RuntimeEnvironment.getApplication()
        val chosen = listOf(TestMedia.insertVideo(app, "beach.mp4", "DCIM", 5000), TestMedia.insertVideo(app, "hills.mp4", "DCIM", 5000)).map(::described)
        val activity = start(VideoCreationActivity.startFromGallery(app))
        val pager = activity.shows(GalleryPagerFragment.TAG)!!
        val grid = { (pager.childFragmentManager.findFragmentByTag("f0") as GalleryFragment?)?.view?.findViewById<RecyclerView>(com.fenriro.sdk.gallery.R.id.galleryRecyclerView) }
        val items = { (grid()?.adapter as? ListAdapter<*, *>)?.currentList.orEmpty().map { it as GalleryResource } }
        waitFor { items().size == 2 && items().all { it.validationResult != null } && grid()!!.findViewHolderForAdapterPosition(1) != null }
        chosen.forEach { uri -> grid()!!.findViewHolderForAdapterPosition(items().indexOfFirst { it.sourceUri == uri })!!.itemView.performClick() }
        val progress = mutableListOf<Int>()
        activity.viewModel.videoImportProcess.observeForever { (it.peekContent() as? VideoImportProcess.InProgress)?.let { state -> progress += state.progress } }
        pager.requireView().requireViewById<View>(com.fenriro.sdk.gallery.R.id.galleryNextButtonView).performClick()

        val trimmer = activity.shows("VideoTrimmerFragment") as VideoTrimmerFragment
        assertEquals(listOf(0, 50, 100), progress)
        assertEquals(2, trimmer.requireView().requireViewById<RecyclerView>(R.id.trimmerThumbsRecyclerView).adapter!!.itemCount)
    }

    /** Taps a button once the screen takes a tap again (one a second). */
    private fun tap(view: View) {
        ShadowLooper.idleMainLooper(1_000, TimeUnit.MILLISECONDS)
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Job 1: two clips recorded on the camera go through the trimmer, the editor (no draft) and the
     * cover to the export, whose result is handed back to the caller.
     */
    @Test(timeout = 90_000)
    fun recordedClipsGoThroughTrimmerEditorAndCoverToTheExport() {
        val activity = start(VideoCreationActivity.startFromCamera(RuntimeEnvironment.getApplication()))
        val camera = activity.shows("CameraFragment") as CameraFragment
        val overlay = camera.binding.cameraOverlayView.cameraOverlayBinding
        repeat(2) {
            tap(overlay.cameraOverlayRecordButtonContainer)
            ShadowLooper.idleMainLooper(2_000, TimeUnit.MILLISECONDS)
            tap(overlay.cameraOverlayRecordButtonContainer)
        }
        waitFor { camera.cameraViewModel.getVideoRecordingTimeline().list().size == 2 }
        tap(overlay.cameraOverlayNextBtn)
        val trimmer = activity.shows("VideoTrimmerFragment")!!
        tap(trimmer.requireView().requireViewById(R.id.trimmerNextButton))
        val editor = activity.shows("EditorFragment")!!
        tap(editor.requireView().requireViewById(R.id.editorNextBtn))
        // Asked whether to keep a draft: no.
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        val cover = activity.shows("CoverFragment")!!
        // The cover is a frame of the clips, as the metadata retriever reads them here; the export
        // decodes each clip's video track as Robolectric's extractor reads it.
        camera.cameraViewModel.getVideoRecordingTimeline().list().forEach {
            described(it.sourceUri)
            ShadowMediaExtractor.addTrack(
                DataSource.toDataSource(RuntimeEnvironment.getApplication(), it.sourceUri),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 32, 32), ByteArray(64)
            )
        }
        tap(cover.requireView().requireViewById(R.id.extendedCoverImageDoneButton))

        waitFor { activity.isFinishing }
        assertTrue(File((activity.result() as ExportResult.Success).videoList.single().fileUri.path!!).length() > 0)
    }
}
