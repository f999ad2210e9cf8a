package com.fenriro.sdk.audiobrowser

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.audiobrowser.AudioBrowserTestSupport.RecordingAudioPlayer
import com.fenriro.sdk.audiobrowser.AudioBrowserTestSupport.idleUntil
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.Type
import com.fenriro.sdk.audiobrowser.feedfm.FenriroMusicProvider
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserV2CategoriesFragment
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserV2SearchFragment
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserV2ViewModel
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackType
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import java.io.File
import java.lang.ref.WeakReference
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
import org.robolectric.Robolectric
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

    class EditorHost : Fragment(), OnMusicTrackHandler {
        val chosen = mutableListOf<TrackData?>()
        override fun handleMusicTrack(trackData: TrackData?) {
            chosen.add(trackData)
        }
    }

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
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).create().start().resume().get()
        val host = EditorHost()
        activity.supportFragmentManager.beginTransaction().add(host, "editor").commitNow()
        provider.init(WeakReference(host))
        provider.requestContent(activity, ProvideTrackContract.createBundle(TrackType.TRACK, null, 500L, 10_000L, false, 0L, Bundle()))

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

        // search by title
        viewModel.openSearch()
        idleUntil { sheet.childFragmentManager.fragments.lastOrNull() is AudioBrowserV2SearchFragment }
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
}
