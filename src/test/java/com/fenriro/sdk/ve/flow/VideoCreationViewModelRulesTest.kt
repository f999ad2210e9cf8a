package com.fenriro.sdk.ve.flow

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.webkit.MimeTypeMap
import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.flow.VideoCreationViewModel.VideoImportProcess
import com.fenriro.sdk.ve.flow.session.RestoreSessionArgs
import com.fenriro.sdk.veui.data.NoSpaceLeftException
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.util.DataSource

/**
 * Rules of the video creation view model, as the program's Koin graph makes it: the import of
 * gallery media (progress, no space, unreadable, cancelled) and the unfinished session (restore,
 * discard, a draft).
 */
@RunWith(RobolectricTestRunner::class)
class VideoCreationViewModelRulesTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val koin get() = GlobalContext.get()
    private val sessionHelper get() = koin.get<EditorSessionHelper>()

    @Before
    fun setUp() {
        FenriroLicenseManager::class.java.getDeclaredField("license").apply { isAccessible = true }
            .set(FenriroLicenseManager, License(supportsVeSdk = true))
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4")
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg")
        ShadowStatFs.registerStats(sessionHelper.getMoviesStorage(), 1_000_000, 1_000_000, 1_000_000)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun viewModel() = koin.get<VideoCreationViewModel>().apply { onCreate(Bundle()) }

    private fun video(name: String, durationMs: Long, readable: Boolean = true): Uri {
        val uri = Uri.fromFile(folder.newFile(name).apply { writeBytes(ByteArray(64) { it.toByte() }) })
        if (readable) {
            val source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri)
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720")
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280")
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs.toString())
        }
        return uri
    }

    private fun picture(name: String): Uri = Uri.fromFile(folder.newFile(name).apply { writeBytes(byteArrayOf(1, 2, 3)) })

    /** Runs the import and gives every state it reached, the last being its end. */
    private fun VideoCreationViewModel.import(uris: List<Uri>): List<VideoImportProcess> {
        val states = mutableListOf<VideoImportProcess>()
        videoImportProcess.observeForever { event -> event.peekContent().let(states::add) }
        processSelectedResources(uris)
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (states.last() !is VideoImportProcess.InProgress) return states
            Thread.sleep(10)
        }
        throw AssertionError("import did not end: $states")
    }

    private fun sessionFiles(): List<File> =
        listOf(sessionHelper.getMoviesStorage(), sessionHelper.getSlideshowStorage()).flatMap { it.listFiles()?.toList().orEmpty() }
            .filter { it.isFile && it != sessionHelper.getSessionParamsFile() }

    @Test(timeout = 60_000)
    fun importOfGalleryMediaTellsProgressAndItsErrors() {
        val viewModel = viewModel()

        // A video and a picture: progress from 0, then the ranges over copies in the session.
        val sources = listOf(video("clip.mp4", 4_000), picture("photo.jpg"))
        val states = viewModel.import(sources)
        assertEquals(VideoImportProcess.InProgress(0), states.first())
        val ranges = (states.last() as VideoImportProcess.Success).videoRangeList.data
        assertEquals(listOf(VideoSourceType.GALLERY, VideoSourceType.SLIDESHOW), ranges.map { it.type })
        assertEquals(listOf(4_000L, 2_000L), ranges.map { it.durationMs })
        assertTrue(ranges.zip(sources).all { (range, source) -> File(range.sourceUri.path!!).isFile && range.sourceUri != source })
        assertEquals(sources, viewModel.videoImportSources)
        assertEquals(ranges.map { it.sourceUri }, viewModel.getListOfMedias(ranges))

        // A video whose metadata cannot be read ends without a cause (a retry is offered), as
        // does a file of another kind; neither leaves a copy.
        val imported = sessionFiles()
        val unreadable = viewModel.import(listOf(video("broken.mp4", 0, readable = false))).last() as VideoImportProcess.Failure
        assertNull(unreadable.cause)
        assertFalse(unreadable.isCancelled)
        val text = Uri.fromFile(folder.newFile("notes.txt"))
        assertNull((viewModel.import(listOf(text)).last() as VideoImportProcess.Failure).cause)
        assertEquals(imported, sessionFiles())

        // No room for the media in the session: NoSpaceLeftException, nothing copied.
        ShadowStatFs.registerStats(sessionHelper.getMoviesStorage(), 10, 0, 0)
        val noSpace = viewModel.import(listOf(video("long.mp4", 60_000))).last() as VideoImportProcess.Failure
        assertTrue(noSpace.cause is NoSpaceLeftException)
        assertEquals(imported, sessionFiles())
        ShadowStatFs.registerStats(sessionHelper.getMoviesStorage(), 1_000_000, 1_000_000, 1_000_000)

        // Cancelled by the user: the failure says so, no success follows, and its copies go.
        val states2 = mutableListOf<VideoImportProcess>()
        viewModel.videoImportProcess.observeForever { event -> event.peekContent().let(states2::add) }
        viewModel.processSelectedResources((1..20).map { video("many$it.mp4", 1_000) })
        viewModel.cancelVideoImportProcess(true)
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(VideoImportProcess.Failure(isCancelled = true), states2.last())
        assertTrue(states2.none { it is VideoImportProcess.Success })
        assertEquals(imported, sessionFiles())
    }

    private fun range(name: String) = VideoRecordRange(
        durationMs = 3_000, speed = 1f, sourceUri = video(name, 3_000), type = VideoSourceType.GALLERY
    )

    private fun VideoCreationViewModel.offered(): RestoreSessionArgs {
        var args: RestoreSessionArgs? = null
        lastSessionData.observeForever { event: Event<RestoreSessionArgs> -> args = event.peekContent() }
        shadowOf(Looper.getMainLooper()).idle()
        return args!!
    }

    @Test(timeout = 60_000)
    fun unfinishedSessionIsOfferedRestoredOrDiscarded() {
        val viewModel = viewModel()
        val draftManager = koin.get<DraftManager>()

        // Nothing unfinished: an empty stack, a new session starts.
        viewModel.restoreSession(false)
        assertTrue(viewModel.offered().session.isEmpty())

        // A camera session that reached the trimmer and the editor comes back camera first, then
        // the trimmer, then the editor on top, after asking.
        sessionHelper.setEntryPoint(EntryPoint.CAMERA)
        sessionHelper.saveTrimmerSession(listOf(range("a.mp4"), range("b.mp4")), emptyList())
        sessionHelper.saveEditorSession(listOf(range("c.mp4")))
        viewModel.restoreSession(false)
        val offered = viewModel.offered()
        assertFalse(offered.forceRestore)
        val order = generateSequence { offered.session.takeIf { it.isNotEmpty() }?.pop() }.toList()
        assertEquals(listOf(CameraFragment::class, VideoTrimmerFragment::class, EditorFragment::class), order.map { it::class })

        // A gallery session has no camera to return to.
        sessionHelper.setEntryPoint(EntryPoint.GALLERY)
        viewModel.restoreSession(false)
        assertEquals(listOf(EditorFragment::class, VideoTrimmerFragment::class), viewModel.offered().session.map { it::class })

        // Discarding an unsaved session removes it, and a new draft takes its place.
        val unsaved = draftManager.current.value!!
        val unsavedSession = sessionHelper.getMoviesStorage().parentFile!!
        viewModel.discardLastSessionAndCreateNew()
        assertTrue(unsavedSession.walk().none { it.isFile })
        viewModel.restoreSession(false)
        assertTrue(viewModel.offered().session.isEmpty())
        assertFalse(draftManager.current.value!!.sameAs(unsaved))

        // A saved draft opened from the drafts comes back without asking; discarding it later
        // keeps the draft's session.
        sessionHelper.setEntryPoint(EntryPoint.GALLERY)
        sessionHelper.saveEditorSession(listOf(range("d.mp4")))
        val saved = draftManager.copy(Bundle()).also(draftManager::update)
        viewModel.discardLastSessionAndCreateNew()
        viewModel.setCurrentDraft(saved, false)
        val draftArgs = viewModel.offered()
        assertTrue(draftArgs.forceRestore && viewModel.isDraftsMode)
        assertEquals(listOf(EditorFragment::class), draftArgs.session.map { it::class })
        viewModel.discardLastSessionAndCreateNew()
        viewModel.setCurrentDraft(saved, false)
        assertEquals(1, viewModel.offered().session.size)
    }

    @Test(timeout = 60_000)
    fun galleryOpenedAfterASavedDraftKeepsTheDraftsMedia() {
        val viewModel = viewModel()
        val draftManager = koin.get<DraftManager>()

        // Media from the gallery, saved as a draft.
        viewModel.prepareBeforeOpeningOfGallery()
        ShadowStatFs.registerStats(sessionHelper.getMoviesStorage(), 1_000_000, 1_000_000, 1_000_000)
        val ranges = (viewModel.import(listOf(video("clip.mp4", 3_000))).last() as VideoImportProcess.Success).videoRangeList.data
        viewModel.saveEditorSession(ranges)
        val saved = draftManager.copy(Bundle()).also(draftManager::update)

        // The draft is opened, then the gallery again: the draft keeps its movie.
        viewModel.setCurrentDraft(saved, false)
        val movie = File(sessionHelper.getMoviesStorage(), File(ranges.single().sourceUri.path!!).name)
        assertTrue(movie.isFile)
        viewModel.prepareBeforeOpeningOfGallery()
        assertTrue(movie.isFile)
    }
}
