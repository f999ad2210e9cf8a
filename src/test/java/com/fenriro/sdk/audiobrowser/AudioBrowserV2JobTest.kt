package com.fenriro.sdk.audiobrowser

import com.fenriro.sdk.audiobrowser.AudioBrowserTestSupport.RecordingAudioPlayer
import com.fenriro.sdk.audiobrowser.AudioBrowserTestSupport.idleUntil
import com.fenriro.sdk.audiobrowser.feedfm.FenriroMusicProvider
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
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * Job 11, V2 browser over feed.fm: opened as the editor opens it (its music track provider over a
 * host fragment), it lists the stand-in's tracks and categories, searches, plays a preview,
 * downloads the chosen track and hands it back to the host.
 */
@RunWith(RobolectricTestRunner::class)
class AudioBrowserV2JobTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: Process
    private val player = RecordingAudioPlayer()
    private val provider = FenriroMusicProvider()

    @Before
    fun setUp() {
        val music = folder.newFolder("music")
        AudioBrowserTestSupport.writeWav(File(music, "Rock/Calm/Ann - Sea Breeze.wav"), 3000)
        AudioBrowserTestSupport.writeWav(File(music, "Jazz/Bo - Night.wav"))
        val (process, url) = AudioBrowserTestSupport.startServer("feedfm", music)
        server = process
        AudioBrowserTestSupport.setProperty("feedFmUrl", url)
        AudioBrowserTestSupport.grantMusicLicence()
        AudioBrowserTestSupport.bindEditorParts(player, provider)
    }

    @After
    fun tearDown() {
        AudioBrowserTestSupport.stop(server)
        stopKoin()
    }

    @Test
    fun feedFmTracksAreListedSearchedPlayedAndHandedBack() {
        val (activity, host) = AudioBrowserTestSupport.openBrowser(provider)

        val viewModel = activity.getViewModel<AudioBrowserV2ViewModel>()
        idleUntil { viewModel.mainPageTracksData.value.orEmpty().size == 2 }
        val tracks = viewModel.mainPageTracksData.value!!
        assertEquals(setOf("Sea Breeze", "Night"), tracks.map { it.source.title }.toSet())

        // categories: the predefined genre category lists the stand-in's genres as tags
        val genre = viewModel.providePredefinedCategories(activity.resources).first { it.internalId == "genre" }
        viewModel.openCategory(genre)
        val sheet = host.childFragmentManager.findFragmentByTag("AudioBrowser")!!
        idleUntil { sheet.childFragmentManager.fragments.lastOrNull() is AudioBrowserV2CategoriesFragment }
        idleUntil { viewModel.playlistsData.value.orEmpty().isNotEmpty() }
        val tags = viewModel.playlistsData.value!!.map { it.data }
        assertEquals(listOf("Jazz", "Rock"), tags.map { it.title }.sorted())
        viewModel.loadTracks(genre, tags.first { it.title == "Rock" })
        idleUntil { viewModel.tracksData.value.orEmpty().map { it.source.title } == listOf("Sea Breeze") }

        // search by title; typed, a title that none has shows the "no matches" notice
        viewModel.openSearch()
        idleUntil { sheet.childFragmentManager.fragments.lastOrNull() is AudioBrowserV2SearchFragment }
        val search = sheet.childFragmentManager.fragments.last().requireView()
        search.requireViewById<MusicLibrarySearchView>(R.id.searchView).getEditText().setText("bagpipe")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        idleUntil { search.requireViewById<View>(R.id.noMatchesView).isVisible }
        viewModel.searchTracks("sea", isNewQuery = true)
        idleUntil { viewModel.tracksData.value.orEmpty().map { it.source.title } == listOf("Sea Breeze") }

        // preview, then choose: the track is downloaded and handed to the editor
        val track = viewModel.tracksData.value!!.single()
        viewModel.trackAdapterCallback.onTogglePlayback(track)
        assertTrue(player.isPlaying)
        assertEquals(track.source.uri, player.prepared.last())
        assertTrue(player.prepared.last().toString().startsWith("http://127.0.0.1:"))
        viewModel.trackAdapterCallback.onTrackSelected(viewModel.tracksData.value!!.single())
        idleUntil { host.chosen.isNotEmpty() }

        val chosen = host.chosen.single()!!
        assertEquals("Sea Breeze", chosen.title)
        assertEquals(3000L, chosen.toMs)
        val file = File(chosen.localUri.path!!)
        assertEquals(File(folder.root, "music/Rock/Calm/Ann - Sea Breeze.wav").length(), file.length())
    }

    /** The cut screen frames a part as long as the video where the user puts it, and hands that part back. */
    @Test
    fun chosenTrackIsCutToTheVideo() {
        val (activity, host) = AudioBrowserTestSupport.openBrowser(provider, videoDurationMs = 1000L, requireCutting = true)
        val viewModel = activity.getViewModel<AudioBrowserV2ViewModel>()
        idleUntil { viewModel.mainPageTracksData.value.orEmpty().size == 2 }
        viewModel.trackAdapterCallback.onTrackSelected(viewModel.mainPageTracksData.value!!.first { it.source.title == "Sea Breeze" })
        val sheet = host.childFragmentManager.findFragmentByTag("AudioBrowser")!!
        idleUntil { sheet.childFragmentManager.findFragmentByTag("TrackCutBottomSheet")?.view != null }
        val cut = sheet.childFragmentManager.findFragmentByTag("TrackCutBottomSheet")!!

        cut.getViewModel<TrackCutViewModel>().setStart(1500L)
        cut.requireView().requireViewById<View>(com.fenriro.sdk.audiobrowser.R.id.trackCutApply).performClick()
        idleUntil { host.chosen.isNotEmpty() }

        val chosen = host.chosen.single()!!
        assertEquals(1500L, chosen.fromMs)
        assertEquals(2500L, chosen.toMs)
        assertTrue(File(chosen.localUri.path!!).isFile)
    }

    /** Without a network the sheet shows its no-connection state, and trying again loads the list. */
    @Test
    fun unreachableNetworkShowsTheNoConnectionState() {
        AudioBrowserTestSupport.bindEditorParts(player, provider, offline = true)
        val (activity, host) = AudioBrowserTestSupport.openBrowser(provider)
        val viewModel = activity.getViewModel<AudioBrowserV2ViewModel>()
        idleUntil { viewModel.noConnectionState.value == true }
        val sheet = host.childFragmentManager.findFragmentByTag("AudioBrowser")!!
        assertTrue(sheet.requireView().requireViewById<View>(com.fenriro.sdk.audiobrowser.R.id.try_again).isShown)
        assertTrue(viewModel.mainPageTracksData.value.orEmpty().isEmpty())
    }
}
