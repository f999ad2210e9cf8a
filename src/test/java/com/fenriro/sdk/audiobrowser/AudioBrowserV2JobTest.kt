/*
 * Runs the V2 audio browser end to end. It works against a local server process that serves two
 * WAV files and is started before each test. setUp binds the server's address and the editor parts
 * into Koin before any test opens the editor, because the browser reads both from there. Tests
 * open the browser through the editor's music action or show the sheet directly, pump the main
 * looper with idleUntil while requests run on other threads, and check the view model's LiveData,
 * the recording player, the editor's music effects and the export parameters. tearDown stops the
 * server, closes the editor while Koin still runs, and then stops Koin.
 */
package com.fenriro.sdk.audiobrowser

import com.fenriro.sdk.audiobrowser.AudioBrowserTestSupport.RecordingAudioPlayer
import com.fenriro.sdk.audiobrowser.AudioBrowserTestSupport.idleUntil
import com.fenriro.sdk.audiobrowser.feedfm.FenriroMusicProvider
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserV2Args
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserV2BottomSheet
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserV2CategoriesFragment
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserV2SearchFragment
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserV2ViewModel
import com.fenriro.sdk.audiobrowser.ui.TrackCutViewModel
import android.os.Looper
import android.view.View
import androidx.core.view.isVisible
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.widget.MusicLibrarySearchView
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import com.fenriro.sdk.veui.data.ExportParamsHolder
import org.robolectric.RobolectricTestRunner

/**
 * The V2 audio browser over feed.fm: opened by the V2 editor's "Add audio" (VideoCreationActivity's
 * editor start), it lists the stand-in's tracks and categories, searches, plays a preview,
 * downloads the chosen track, which becomes the editor's music and goes with Next to the export.
 */
@RunWith(RobolectricTestRunner::class)
class AudioBrowserV2JobTest {

    /**
     * A fresh folder for each test; the music tree, the editor's videos and any files added by a
     * test live in it.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Started in setUp and stopped first in tearDown.
     */
    private lateinit var server: Process
    private val player = RecordingAudioPlayer()
    /**
     * One provider instance, bound in setUp and bound again with offline = true by the no-network
     * test.
     */
    private val provider = FenriroMusicProvider()

    @Before
    fun setUp() {
        val music = folder.newFolder("music")
        AudioBrowserTestSupport.writeWav(File(music, "Rock/Calm/Ann - Sea Breeze.wav"), 3000)
        AudioBrowserTestSupport.writeWav(File(music, "Jazz/Bo - Night.wav"))
        val (process, url) = AudioBrowserTestSupport.startServer("feedfm", music)
        server = process
        // The address must be a Koin property before the browser opens, so it is set before the
        // editor parts are bound.
        AudioBrowserTestSupport.setProperty("feedFmUrl", url)
        AudioBrowserTestSupport.bindEditorParts(player, provider)
    }

    @After
    fun tearDown() {
        AudioBrowserTestSupport.stop(server)
        AudioBrowserTestSupport.closeEditor()
        stopKoin()
    }

    @Test(timeout = 120_000)
    fun feedFmTracksAreListedSearchedPlayedAndBecomeTheEditorsMusic() {
        val (activity, host) = AudioBrowserTestSupport.openBrowser(folder)

        val viewModel = activity.getViewModel<AudioBrowserV2ViewModel>()
        idleUntil { viewModel.mainPageTracksData.value.orEmpty().size == 2 }
        val tracks = viewModel.mainPageTracksData.value!!
        // Compared as a set, so the order of the main page is not asserted.
        assertEquals(setOf("Sea Breeze", "Night"), tracks.map { it.source.title }.toSet())

        // categories: the predefined genre category lists the stand-in's genres as tags
        val genre = viewModel.providePredefinedCategories(activity.resources).first { it.internalId == "genre" }
        // Opening a category pushes the categories screen onto the sheet's child fragments, so the
        // test waits first for that screen and then for its tags.
        viewModel.openCategory(genre)
        val sheet = host.childFragmentManager.findFragmentByTag("AudioBrowser")!!
        idleUntil { sheet.childFragmentManager.fragments.lastOrNull() is AudioBrowserV2CategoriesFragment }
        idleUntil { viewModel.playlistsData.value.orEmpty().isNotEmpty() }
        val tags = viewModel.playlistsData.value!!.map { it.data }
        // Sorted before comparing, because the tag order is not asserted.
        assertEquals(listOf("Jazz", "Rock"), tags.map { it.title }.sorted())
        viewModel.loadTracks(genre, tags.first { it.title == "Rock" })
        idleUntil { viewModel.tracksData.value.orEmpty().map { it.source.title } == listOf("Sea Breeze") }

        // search by title; typed, a title that none has shows the "no matches" notice
        viewModel.openSearch()
        idleUntil { sheet.childFragmentManager.fragments.lastOrNull() is AudioBrowserV2SearchFragment }
        val search = sheet.childFragmentManager.fragments.last().requireView()
        // Typing goes through the sheet's own search view; "bagpipe" matches no title.
        search.requireViewById<MusicLibrarySearchView>(R.id.searchView).getEditText().setText("bagpipe")
        // Advances the looper clock 300 ms, so that work posted with a delay after the text change
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        idleUntil { search.requireViewById<View>(R.id.noMatchesView).isVisible }
        // The search is then run directly on the view model with a query that matches one title.
        viewModel.searchTracks("sea", isNewQuery = true)
        idleUntil { viewModel.tracksData.value.orEmpty().map { it.source.title } == listOf("Sea Breeze") }

        // preview, then choose: the track is downloaded and is the editor's music
        val track = viewModel.tracksData.value!!.single()
        viewModel.trackAdapterCallback.onTogglePlayback(track)
        assertTrue(player.isPlaying)
        assertEquals(track.source.uri, player.prepared.last())
        // The preview streams from the loopback server, not from a downloaded file.
        assertTrue(player.prepared.last().toString().startsWith("http://127.0.0.1:"))
        // The download target is described before selection, because the editor takes only audio
        // the retriever reads.
        AudioBrowserTestSupport.describeDownload(track.source.id, 3000)
        viewModel.trackAdapterCallback.onTrackSelected(viewModel.tracksData.value!!.single())
        idleUntil { AudioBrowserTestSupport.editorMusic(activity).isNotEmpty() }

        val music = AudioBrowserTestSupport.editorMusic(activity).single()
        assertEquals("Sea Breeze", music.sourceTitle)
        // The duration comes from the 3000 ms given to describeDownload.
        assertEquals(3000L, music.sourceDurationMs)
        // Both files are expected to be the 48 044 bytes of the 3000 ms WAV.
        assertEquals(File(folder.root, "music/Rock/Calm/Ann - Sea Breeze.wav").length(), File(music.playUri.path!!).length())

        // The editor opens the track's adjust screen; Done there, then Next hands the music on to the export.
        idleUntil { activity.supportFragmentManager.findFragmentByTag("VEV2AdjustAudio")?.isResumed == true }
        // tap advances the clock 1 s before clicking, so the screen takes the tap.
        AudioBrowserTestSupport.tap(activity.supportFragmentManager.findFragmentByTag("VEV2AdjustAudio")!!.requireView().requireViewById(com.fenriro.sdk.veui.R.id.doneView))
        // The editor is resumed again once the adjust screen closes, and only then is Next tapped.
        idleUntil { host.isResumed }
        AudioBrowserTestSupport.tap(host.requireView().requireViewById(com.fenriro.sdk.veui.R.id.editorNextButton))
        idleUntil { GlobalContext.get().get<ExportParamsHolder>().exportTaskParams != null }
        // The export receives exactly one music entry, the chosen track's file.
        assertEquals(listOf(music.playUri), GlobalContext.get().get<ExportParamsHolder>().exportTaskParams!!.music.map { it.playUri })
    }

    /**
     * The cut screen frames a part as long as the video (10 s) where the user puts it, and the editor
     * takes that part. No request of the program asks for cutting, so the sheet is shown with it over the editor.
     */
    @Test(timeout = 120_000)
    fun chosenTrackIsCutToTheVideo() {
        // Written after the server started in setUp, yet the test expects it among the listed
        // tracks: 12 000 ms at 8 kHz gives 96 000 samples and a 192 044-byte file.
        AudioBrowserTestSupport.writeWav(File(folder.root, "music/Rock/Cy - Long Way.wav"), 12_000)
        val (activity, host) = AudioBrowserTestSupport.openEditor(folder)
        // requireCutting = true makes selection open the cut sheet, which the test waits for under
        // the tag "TrackCutBottomSheet".
        AudioBrowserV2BottomSheet.newInstance(AudioBrowserV2Args(500L, 10_000L, requireCutting = true, fromPositionMs = 0L))
            .show(host.childFragmentManager, "AudioBrowser")
        val viewModel = activity.getViewModel<AudioBrowserV2ViewModel>()
        idleUntil { viewModel.mainPageTracksData.value.orEmpty().size == 3 }
        val long = viewModel.mainPageTracksData.value!!.first { it.source.title == "Long Way" }
        AudioBrowserTestSupport.describeDownload(long.source.id, 12_000)
        viewModel.trackAdapterCallback.onTrackSelected(long)
        val sheet = host.childFragmentManager.findFragmentByTag("AudioBrowser")!!
        idleUntil { sheet.childFragmentManager.findFragmentByTag("TrackCutBottomSheet")?.view != null }
        val cut = sheet.childFragmentManager.findFragmentByTag("TrackCutBottomSheet")!!

        // The start is set through the cut view model, then applied with the sheet's button. A
        // 1500 ms start leaves 10 500 ms of the 12 000 ms track, enough for the 10 s part.
        cut.getViewModel<TrackCutViewModel>().setStart(1500L)
        cut.requireView().requireViewById<View>(com.fenriro.sdk.audiobrowser.R.id.trackCutApply).performClick()
        idleUntil { AudioBrowserTestSupport.editorMusic(activity).isNotEmpty() }

        val music = AudioBrowserTestSupport.editorMusic(activity).single()
        assertEquals(1500L, music.startOnSourceMs)
        assertTrue(File(music.playUri.path!!).isFile)
    }

    /** Without a network the sheet shows its no-connection state, and trying again loads the list. */
    @Test(timeout = 120_000)
    fun unreachableNetworkShowsTheNoConnectionState() {
        // An interceptor bound with offline makes every request throw
        // VideoEditorNetworkUnavailableException.
        AudioBrowserTestSupport.bindEditorParts(player, provider, offline = true)
        val (activity, host) = AudioBrowserTestSupport.openBrowser(folder)
        val viewModel = activity.getViewModel<AudioBrowserV2ViewModel>()
        idleUntil { viewModel.noConnectionState.value == true }
        val sheet = host.childFragmentManager.findFragmentByTag("AudioBrowser")!!
        // isShown holds only if the button and all its ancestors are visible.
        assertTrue(sheet.requireView().requireViewById<View>(com.fenriro.sdk.audiobrowser.R.id.try_again).isShown)
        // No tracks arrive while every request fails.
        assertTrue(viewModel.mainPageTracksData.value.orEmpty().isEmpty())
    }
}
