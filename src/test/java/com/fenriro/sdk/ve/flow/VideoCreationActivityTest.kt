package com.fenriro.sdk.ve.flow

import android.view.View
import android.view.ViewGroup
import android.Manifest
import android.app.ActivityManager
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ConfigurationInfo
import android.graphics.Bitmap
import android.media.MediaFormat
import android.net.Uri
import android.opengl.EGL14
import android.os.Bundle
import android.os.Looper
import android.util.Size
import android.widget.ProgressBar
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import com.fenriro.sdk.StandInServer
import com.fenriro.sdk.audiobrowser.AudioBrowserTestSupport
import com.fenriro.sdk.veui.domain.EffectsManager
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.ui.`object`.ObjectEffectEditorFragment
import com.fenriro.sdk.veui.ui.blur.BlurEffectEditorViewModel
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView
import com.fenriro.sdk.veui.ui.widget.timeline.drag
import com.fenriro.sdk.veui.ui.widget.timeline.rowY
import com.fenriro.sdk.veui.ui.widget.timeline.tapAction
import org.robolectric.util.ReflectionHelpers
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.cameraui.ui.GreenScreenDialog
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.describeVideo
import com.fenriro.sdk.describedVideo
import com.fenriro.sdk.setEglNoHandles
import com.fenriro.sdk.startVideoCreation
import com.fenriro.sdk.recordTwoClips
import com.fenriro.sdk.setLicense
import com.fenriro.sdk.tap
import com.fenriro.sdk.waitForFrames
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
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.ui.drafts.DraftsFragment
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.editor.v2.TimelineContainerV2View
import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2Fragment
import com.fenriro.sdk.veui.ui.editing.EffectType
import com.fenriro.sdk.veui.ui.editing.EffectTypeAdapter
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.ui.music.MusicEditorFragment
import com.fenriro.sdk.veui.ui.music.MusicEditorViewModel
import com.fenriro.sdk.veui.ui.music.button
import com.fenriro.sdk.veui.ui.music.drag
import java.nio.ByteBuffer
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaExtractor
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.util.DataSource

/**
 * The video creation flows, and refused permissions, from their start: VideoCreationActivity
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
        controller = startVideoCreation(intent, license)
        return controller.get()
    }

    private fun VideoCreationActivity.shows(tag: String): Fragment? {
        waitFor { supportFragmentManager.findFragmentByTag(tag)?.isResumed == true }
        assertTrue(binding.videoCreationFragmentContainer.isVisible)
        return supportFragmentManager.findFragmentByTag(tag)
    }

    /** A 5 s video as the metadata retriever reads it. */
    private fun video(name: String): Uri = folder.describedVideo(name)

    /**
     * The green screen, from the camera start: with background separation in the licence and
     * two pictures in the gallery, its first open lists both pictures.
     */
    @Test(timeout = 60_000)
    fun cameraStartOpensTheCameraWhoseGreenScreenListsTheGalleryPictures() {
        TestMedia.install()
        val app = RuntimeEnvironment.getApplication()
        repeat(2) { TestMedia.insertImage(app, "picture$it.jpg", "DCIM") }
        File(app.filesDir, "effects/Background").mkdirs()
        File(app.filesDir, "effects/Background/config.json").writeText("{\"scene\": \"Background\"}")
        val activity = start(VideoCreationActivity.startFromCamera(app), License(supportsVeSdk = true, supportsBgSeparation = true))
        val camera = activity.shows("CameraFragment") as CameraFragment
        tap(camera.binding.cameraOverlayView.cameraOverlayBinding.cameraOverlayGreenScreenBtn)
        val dialog = { camera.childFragmentManager.findFragmentByTag(GreenScreenDialog.TAG)?.view }
        waitForFrames { dialog()?.findViewById<RecyclerView>(com.fenriro.sdk.cameraui.R.id.greenScreenEffectsView)?.adapter?.itemCount == 2 }
        assertFalse(dialog()!!.requireViewById<View>(com.fenriro.sdk.cameraui.R.id.greenScreenEmptyTextView).isVisible)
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

    /** The editor start opens the editor; its back button, with nothing changed, finishes the activity. */
    @Test(timeout = 60_000)
    fun editorStartOpensTheEditorWhoseBackFinishes() {
        val activity = start(VideoCreationActivity.startFromEditor(RuntimeEnvironment.getApplication(), arrayOf(video("clip.mp4"))))
        val editor = activity.shows("EditorFragment") as EditorFragment
        tap(editor.requireView().requireViewById(R.id.editorBackView))
        waitFor { activity.isFinishing }
    }

    /** AutoCut's start: with AutoCut in the licence, the editor's AutoCut button opens AutoCut over the editor's videos. */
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

    /** The editor's Next opens the cover screen; its Next exports and hands the result back. */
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
     * The loading screen follows the export's progress and its cancel stops it, back on the
     * cover; an export interrupted by leaving the screens is offered again, and the retry closes
     * with the result.
     */
    @Test(timeout = 90_000)
    fun exportCanBeCancelledAndAfterAnInterruptRetried() {
        val activity = start(VideoCreationActivity.startFromEditor(RuntimeEnvironment.getApplication(), arrayOf(video("clip.mp4"))))
        activity.shows("EditorFragment")
        activity.onEditorNext(false, null)
        activity.shows("CoverFragment")
        // 500 s of photos, so the export still runs when it is cancelled (set once the editor has
        // gone, so that nothing it hands on later replaces them).
        val cover = Uri.fromFile(exportPhotos(*LongArray(10) { 50_000 }))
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
     * Each editor start saves its own draft from the editor's Next (the second is asked to
     * save a new draft, not to update the first); the drafts start lists them with their length and
     * preview, and opening the first opens the editor on its video, whose Back shows the list again.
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
        // Back closes the draft and shows the list again.
        activity.onBackPressedDispatcher.onBackPressed()
        activity.shows("DraftsFragment")
        assertNull(activity.supportFragmentManager.findFragmentByTag("EditorFragment"))
    }

    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /**
     * Two of four videos chosen in the gallery, the first and the fourth (in the second row,
     * checked without a scroll), are imported, with the import's progress, into the trimmer.
     */
    @Test(timeout = 60_000)
    fun galleryVideosChosenAreImportedIntoTheTrimmer() {
        TestMedia.install()
        val app = RuntimeEnvironment.getApplication()
        listOf("beach", "hills", "lake", "woods").forEach { describeVideo(TestMedia.insertVideo(app, "$it.mp4", "DCIM", 5000)) }
        val activity = start(VideoCreationActivity.startFromGallery(app))
        val pager = activity.shows(GalleryPagerFragment.TAG)!!
        val grid = { (pager.childFragmentManager.findFragmentByTag("f0") as GalleryFragment?)?.view?.findViewById<RecyclerView>(com.fenriro.sdk.gallery.R.id.galleryRecyclerView) }
        val items = { (grid()?.adapter as? ListAdapter<*, *>)?.currentList.orEmpty().map { it as GalleryResource } }
        waitFor { items().size == 4 && items().all { it.validationResult != null } && grid()!!.findViewHolderForAdapterPosition(3) != null }
        listOf(0, 3).forEach { grid()!!.findViewHolderForAdapterPosition(it)!!.itemView.performClick() }
        val progress = mutableListOf<Int>()
        activity.viewModel.videoImportProcess.observeForever { (it.peekContent() as? VideoImportProcess.InProgress)?.let { state -> progress += state.progress } }
        pager.requireView().requireViewById<View>(com.fenriro.sdk.gallery.R.id.galleryNextButtonView).performClick()

        val trimmer = activity.shows("VideoTrimmerFragment") as VideoTrimmerFragment
        assertEquals(listOf(0, 50, 100), progress)
        assertEquals(2, trimmer.requireView().requireViewById<RecyclerView>(R.id.trimmerThumbsRecyclerView).adapter!!.itemCount)
    }

    /** The microphone hears a steady tone, as fast as it is read or, [paced], as fast as it is spoken (44.1 kHz, mono). */
    private fun microphone(paced: Boolean) = ShadowAudioRecord.setSourceProvider {
        object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                if (paced) Thread.sleep(sizeInBytes * 1000L / 88_200)
                for (i in 0 until sizeInBytes) audioData[offsetInBytes + i] = (i % 64).toByte()
                return sizeInBytes
            }
            override fun readInDirectBuffer(audioBuffer: ByteBuffer, sizeInBytes: Int, isBlocking: Boolean) = sizeInBytes
        }
    }

    /** Taps the editor's Next, answers "no" if asked whether to keep a draft, and gives what it handed to the export. */
    private fun next(button: View): ExportTaskParams {
        tap(button)
        val holder = GlobalContext.get().get<ExportParamsHolder>()
        val draftQuestion = { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        waitFor { holder.exportTaskParams != null || draftQuestion() != null }
        draftQuestion()?.getButton(AlertDialog.BUTTON_NEGATIVE)?.performClick()
        waitFor { holder.exportTaskParams != null }
        return holder.exportTaskParams!!
    }

    /**
     * V1: a voice-over recorded in the music editor from the middle of the two videos to
     * their end is kept on Done and handed to the export by the editor's Next; a take started half a
     * second before the end is refused, and a notice says why.
     */
    @Test(timeout = 90_000)
    fun musicEditorVoiceOverReachesTheExportAndATooShortTakeIsRefusedWithANotice() {
        microphone(paced = false)
        val activity = start(VideoCreationActivity.startFromEditor(RuntimeEnvironment.getApplication(), arrayOf(video("first.mp4"), video("second.mp4"))))
        tap(activity.shows("EditorFragment")!!.requireView().requireViewById(R.id.editorMusicBtn))
        val view = activity.shows(MusicEditorFragment.TAG)!!.requireView()
        val viewState = activity.getViewModel<MusicEditorViewModel>().viewState
        val buttons = view.requireViewById<RecyclerView>(R.id.timelineEffectEditorActionButtonsRecyclerView)
        val timeline = view.requireViewById<View>(R.id.timelineEffectEditorVideoTimelineView)
        val done = view.requireViewById<ViewGroup>(R.id.playbackView).getChildAt(2)
        for (at in listOf(0.5f, 0.95f)) {
            timeline.drag(timeline.width * at, timeline.width * at, y = 1f)
            buttons.button(R.string.action_add_voice_recording).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            view.requireViewById<View>(R.id.timelineEffectEditorVoiceRecordingBtn).performClick()
            waitFor { viewState.value == MusicEditorViewModel.MusicEditorViewState.STOP_VOICE_RECORDING }
            done.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(
            activity.getString(R.string.error_invalid_duration_voice_recording, 1f),
            activity.requireViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString()
        )
        done.performClick()

        val editor = activity.shows("EditorFragment")!!
        val voice = next(editor.requireView().requireViewById(R.id.editorNextBtn)).music.map { it as EditorMusicEffect }.single()
        assertEquals(MusicEffectType.VOICE, voice.type)
        assertEquals(5000L to 5000L, voice.startOnTimelineMs to voice.effectDurationMs)
    }

    private val editorV2 = bundleOf("EXTRA_USE_EDITOR_V2" to true)

    /** Taps the item at [position] of the list once it is shown and enabled (a list's change is worked out off the main thread). */
    private fun RecyclerView.tapItem(position: Int) {
        waitFor { findViewHolderForAdapterPosition(position)?.itemView?.isEnabled == true }
        tap(findViewHolderForAdapterPosition(position)!!.itemView)
    }

    /** The V2 editor shown with [clips] clips, its first selected (a tap on it on the timeline), and the clip's actions. */
    private fun VideoCreationActivity.v2EditorWithFirstClip(clips: Int): Pair<VideoEditorV2Fragment, RecyclerView> {
        val editor = shows("VEV2EditorFragment") as VideoEditorV2Fragment
        val model = editor.viewModel
        waitFor { model.videoPlaylistData.value?.videos?.size == clips }
        val clip = model.videoPlaylistData.value!!.videos.first()
        if (model.selectedVideoData.value?.mediaId != clip.mediaId) {
            editor.requireView().requireViewById<TimelineContainerV2View>(R.id.editorTimelineView).actionCallback!!.onVideoRangeClicked(clip)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return editor to editor.requireView().requireViewById(R.id.trimmerActionsRecyclerView)
    }

    /** V2: a speed set on a clip stays through the crop screen, and Next hands it to the export. */
    @Test(timeout = 90_000)
    fun v2SpeedStaysThroughTheCropScreenAndReachesTheExport() {
        val activity = start(
            VideoCreationActivity.startFromEditor(RuntimeEnvironment.getApplication(), arrayOf(video("first.mp4"), video("second.mp4")), extras = editorV2),
            License(supportsVeSdk = true, postProcessingEffects = setOf(201L))
        )
        // The clip's actions: split, volume, speed, crop, delete.
        val (editor, actions) = activity.v2EditorWithFirstClip(2)
        actions.tapItem(2)
        waitFor { editor.childFragmentManager.findFragmentByTag("SpeedV2BottomSheet")?.view != null }
        val speed = editor.childFragmentManager.findFragmentByTag("SpeedV2BottomSheet")!!.requireView()
        speed.requireViewById<RecyclerView>(R.id.effectsRv).tapItem(0)
        tap(speed.requireViewById(R.id.doneView))
        waitFor { editor.viewModel.contentData.value!!.playbackEffects.speedStack.size == 1 }

        activity.v2EditorWithFirstClip(2).second.tapItem(3)
        tap(activity.shows("VEV2CropVideo")!!.requireView().requireViewById(R.id.cancelView))

        val back = activity.v2EditorWithFirstClip(2).first
        assertEquals(1, next(back.requireView().requireViewById(R.id.editorNextButton)).effects.speedStack.size)
    }

    /**
     * V2: the first of three clips deleted; the app left and brought back, then the crop
     * screen opened and closed: the session and Next's export hold the two clips left.
     */
    @Test(timeout = 90_000)
    fun v2ClipDeletedStaysDeletedAfterTheAppComesBack() {
        val clips = listOf(video("first.mp4"), video("second.mp4"), video("third.mp4"))
        val activity = start(VideoCreationActivity.startFromEditor(RuntimeEnvironment.getApplication(), clips.toTypedArray(), extras = editorV2))
        // The first clip's Delete; the editor holds two. Then the app goes to the back and comes again.
        activity.v2EditorWithFirstClip(3).second.tapItem(4)
        activity.v2EditorWithFirstClip(2)
        controller.pause().stop().restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        val session = GlobalContext.get().get<EditorSessionHelper>().getSessionV2()
        assertEquals(clips.drop(1), session.playlist.sources.map { it.sourceUri })

        activity.v2EditorWithFirstClip(2).second.tapItem(3)
        tap(activity.shows("VEV2CropVideo")!!.requireView().requireViewById(R.id.cancelView))
        val back = activity.v2EditorWithFirstClip(2).first
        val exported = next(back.requireView().requireViewById(R.id.editorNextButton)).videos.data
        assertEquals(clips.drop(1), exported.map { it.sourceUri })
    }

    /**
     * V2: a voice-over stopped at once, shorter than the shortest one kept, takes its
     * "recording" placeholder off the timeline again.
     */
    @Test(timeout = 90_000)
    fun v2VoiceOverStoppedAtOnceLeavesNoPlaceholder() {
        microphone(paced = true)
        val activity = start(VideoCreationActivity.startFromEditor(RuntimeEnvironment.getApplication(), arrayOf(video("clip.mp4")), extras = editorV2))
        val editor = activity.shows("VEV2EditorFragment") as VideoEditorV2Fragment
        val model = editor.viewModel
        val types = editor.requireView().requireViewById<RecyclerView>(R.id.effectsRecyclerView)
        waitFor { (types.adapter as EffectTypeAdapter).currentList.isNotEmpty() }
        types.tapItem((types.adapter as EffectTypeAdapter).currentList.indexOfFirst { it.data == EffectType.MUSIC })
        // The audio menu (a popup window): voice-over.
        tap(popupView(R.id.secondButton))
        val record = editor.requireView().requireViewById<View>(R.id.voiceRecordButton)
        waitFor { record.isShown }
        val voices = { model.contentData.value!!.timelineEffects.filter { it is EditorMusicEffect && it.type == MusicEffectType.VOICE } }

        tap(record)
        waitFor { model.voiceRecordingStatusData.value == true && voices().isNotEmpty() }
        // Stopped as soon as the button takes a tap again.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500))
        record.performClick()
        waitFor { model.voiceRecordingStatusData.value == false && voices().isEmpty() }
    }

    /** The view with [id] in a window of the app's own (a popup's too). */
    private fun popupView(id: Int): View {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val roots = global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null)) as List<*>
        return roots.filterIsInstance<View>().firstNotNullOf { it.findViewById<View>(id) }
    }

    /**
     * Two clips recorded on the camera go through the trimmer, the editor (no draft) and the
     * cover to the export, whose result is handed back to the caller.
     */
    @Test(timeout = 90_000)
    fun recordedClipsGoThroughTrimmerEditorAndCoverToTheExport() {
        val activity = start(VideoCreationActivity.startFromCamera(RuntimeEnvironment.getApplication()))
        val camera = activity.shows("CameraFragment") as CameraFragment
        val overlay = camera.binding.cameraOverlayView.cameraOverlayBinding
        camera.recordTwoClips(2_000)
        waitFor { camera.cameraViewModel.getVideoRecordingTimeline().list().size == 2 }
        // The time left is the 60 s maximum less the clips' time (seconds rounded half up).
        val recordedMs = camera.cameraViewModel.getVideoRecordingTimeline().recordedDurationMs()
        assertEquals("00:%02d".format((60_000 - recordedMs + 500) / 1000), overlay.cameraOverlayRemainingTime.text.toString())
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
            describeVideo(it.sourceUri)
            ShadowMediaExtractor.addTrack(
                DataSource.toDataSource(RuntimeEnvironment.getApplication(), it.sourceUri),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 32, 32), ByteArray(64)
            )
        }
        tap(cover.requireView().requireViewById(R.id.extendedCoverImageDoneButton))

        waitFor { activity.isFinishing }
        assertTrue(File((activity.result() as ExportResult.Success).videoList.single().fileUri.path!!).length() > 0)
    }

    /**
     * The editor's blur button opens the blur editor; a circle is made longer and a square
     * added, and back in the editor they are its blur effects, as in its session.
     */
    @Test(timeout = 90_000)
    fun blurRegionsAddedFromTheEditorAreItsEffectsAndInItsSession() {
        val activity = start(VideoCreationActivity.startFromEditor(RuntimeEnvironment.getApplication(), arrayOf(video("first.mp4"), video("second.mp4"))))
        tap(activity.shows("EditorFragment")!!.requireView().requireViewById(R.id.editorBlurEffectsBtn))
        val blur = activity.shows("BlurEditorFragment")!!
        val model = ReflectionHelpers.callInstanceMethod<BlurEffectEditorViewModel>(blur, "getViewModel")
        waitFor { model.effectListData.value != null }
        val actions = blur.requireView().requireViewById<RecyclerView>(R.id.timelineEffectEditorActionButtonsRecyclerView)
        val timeline = blur.requireView().requireViewById<TimelineContainerView>(R.id.timelineEffectEditorVideoTimelineView)
        fun x(timeMs: Long) = timeline.width * timeMs / 10_000f

        actions.tapAction("Circle")
        // Its end dragged from 3 s to 5 s of the 10 s.
        timeline.drag(x(3000) - 2, timeline.rowY(0), x(5000) - 2, toY = timeline.rowY(0))
        actions.tapAction("Square")
        tap(blur.requireView().requireViewById<LinearLayout>(R.id.playbackView).getChildAt(2))

        val editor = activity.shows("EditorFragment")!!
        val objects = ReflectionHelpers.callInstanceMethod<EditorViewModel>(editor, "getViewModel").objectsEffectsData
        waitFor { objects.value.orEmpty().size == 2 }
        val regions = setOf(ObjectEffect.BlurEffect.ShapeType.Circle.toString() to 5000L, ObjectEffect.BlurEffect.ShapeType.Square.toString() to 3000L)
        assertEquals(regions, objects.value!!.map { (it as ObjectEffect.BlurEffect).type.toString() to it.effectDurationMs }.toSet())
        assertEquals(regions, GlobalContext.get().get<EditorSessionHelper>().getBlurEffects().map { it.type to it.effectDurationMs }.toSet())
    }

    /**
     * The editor's captions button opens the object effect editor for captions, made by the
     * captions stand-in from the video's sound (a line each 2 s); a line is edited, all are styled,
     * one is deleted, and back in the editor they are its caption effects.
     */
    @Test(timeout = 90_000)
    fun captionsMadeFromTheEditorsButtonAreItsEffects() {
        val server = StandInServer("captions")
        try {
            GlobalContext.get().setProperty("captionsUrl", server.address + "captions")
            val clip = video("clip.mp4").also { AudioBrowserTestSupport.writeWav(File(it.path!!), 5000) }
            val activity = start(VideoCreationActivity.startFromEditor(RuntimeEnvironment.getApplication(), arrayOf(clip)))
            tap(activity.shows("EditorFragment")!!.requireView().requireViewById(R.id.editorCaptionsBtn))
            val editor = activity.shows(ObjectEffectEditorFragment.TAG)!!
            fun sheet(tag: String): View? = activity.supportFragmentManager.findFragmentByTag(tag)?.view
            waitFor { sheet("CaptionsBottomSheet")?.requireViewById<RecyclerView>(R.id.captionsPreviewList)?.adapter?.itemCount == 3 }
            val captions = sheet("CaptionsBottomSheet")!!
            fun lines() = GlobalContext.get().get<EffectsManager>().getEffects(true).filter { it.isCaptionEffect() }
                .sortedBy { it.startOnTimelineMs }.map { (it as ObjectEffect.TextEffect).appearanceParams }

            // The second line edited.
            tap(captions.requireViewById(R.id.editButton))
            waitFor { sheet("CaptionsV2BottomSheet") != null }
            val fields = ((sheet("CaptionsV2BottomSheet") as LinearLayout).getChildAt(1) as ScrollView).getChildAt(0) as LinearLayout
            waitFor { fields.childCount == 3 }
            (fields.getChildAt(1) as EditText).setText("Hello there")
            tap(sheet("CaptionsV2BottomSheet")!!.requireViewById(R.id.doneButton))
            waitFor { lines().map { it.text } == listOf("Line 1", "Hello there", "Line 3") }
            // All styled: their background filled or not, the other way round.
            val filled = !lines().first().isTextFillBackground
            tap(captions.requireViewById(R.id.styleButton))
            tap(captions.requireViewById(R.id.editorTextFillBtn))
            tap(captions.requireViewById(R.id.doneButton))
            waitFor { lines().all { it.isTextFillBackground == filled } }
            // Done selects the first line, which the editor's Delete removes alone.
            tap(captions.requireViewById(R.id.doneButton))
            editor.requireView().requireViewById<RecyclerView>(R.id.timelineEffectEditorActionButtonsRecyclerView).tapAction("Delete")
            tap((editor.childFragmentManager.findFragmentByTag("CaptionsDeleteDialog") as DialogFragment).requireView().requireViewById(R.id.captionsDeleteSelectedButton))
            waitFor { lines().map { it.text } == listOf("Hello there", "Line 3") }
            tap(editor.requireView().requireViewById<LinearLayout>(R.id.playbackView).getChildAt(2))

            val back = activity.shows("EditorFragment")!!
            val objects = ReflectionHelpers.callInstanceMethod<EditorViewModel>(back, "getViewModel").objectsEffectsData
            waitFor { objects.value.orEmpty().size == 2 }
            val texts = objects.value!!.sortedBy { it.startOnTimelineMs }.map { (it as ObjectEffect.TextEffect).appearanceParams }
            assertEquals(listOf("Hello there" to true, "Line 3" to true), texts.map { it.text to it.isCaptionEffect })
            assertTrue(texts.all { it.isTextFillBackground == filled })
        } finally {
            server.stop()
        }
    }
}
