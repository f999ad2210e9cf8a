package com.fenriro.sdk.audiobrowser

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.fenriro.sdk.audiobrowser.R
import org.robolectric.RuntimeEnvironment
import com.fenriro.sdk.audiobrowser.AudioBrowserTestSupport.RecordingAudioPlayer
import com.fenriro.sdk.audiobrowser.AudioBrowserTestSupport.idleUntil
import com.fenriro.sdk.audiobrowser.data.BrowserTrackData
import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.data.MubertApiConfig
import com.fenriro.sdk.audiobrowser.domain.AudioBrowserMusicProvider
import com.fenriro.sdk.audiobrowser.domain.BrowserMusicProvider
import com.fenriro.sdk.audiobrowser.musiclibrary.MusicLibraryConfig
import com.fenriro.sdk.audiobrowser.musiclibrary.MusicLibraryProvider
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserArgs
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserBottomSheet
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserV1ViewModel
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserV2Args
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserV2BottomSheet
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserV2ViewModel
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.MusicLibraryViewModel
import java.io.File
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** Job 11 over the other sources: device tracks, Soundstripe, the music library and Mubert (V1). */
@RunWith(RobolectricTestRunner::class)
class AudioBrowserSourcesJobTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val servers = mutableListOf<Process>()
    private val player = RecordingAudioPlayer()
    private lateinit var music: File

    @Before
    fun setUp() {
        music = folder.newFolder("music")
        AudioBrowserTestSupport.writeWav(File(music, "Rock/Calm/Ann - Sea Breeze.wav"), 3000)
        AudioBrowserTestSupport.writeWav(File(music, "Jazz/Bo - Night.wav"))
        AudioBrowserTestSupport.grantMusicLicence()
    }

    @After
    fun tearDown() {
        servers.forEach(AudioBrowserTestSupport::stop)
        stopKoin()
    }

    private fun server(name: String): String {
        val (process, url) = AudioBrowserTestSupport.startServer(name, music)
        servers.add(process)
        return url
    }

    /** MediaStore of this device: one music file. */
    class DeviceMusic : ContentProvider() {
        lateinit var file: File
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(projection).apply { addRow(arrayOf<Any>(7L, "Morning", "Me", 3000L)) }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri) = "audio/wav"
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun deviceTracksAreListedAndChosen() {
        val app: Application = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(DeviceMusic::class.java, MediaStore.AUTHORITY).file =
            AudioBrowserTestSupport.writeWav(File(folder.root, "morning.wav"), 3000)
        val uri = Uri.parse("content://media/external/audio/media/7")
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes")
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        val provider = AudioBrowserMusicProvider()
        AudioBrowserTestSupport.bindEditorParts(player, provider)

        val (activity, host) = AudioBrowserTestSupport.openBrowser(provider)
        val viewModel = activity.getViewModel<AudioBrowserV2ViewModel>()
        idleUntil { viewModel.mainPageTracksData.value.orEmpty().isNotEmpty() }
        val track = viewModel.mainPageTracksData.value!!.single()
        assertEquals("Morning", track.source.title)
        viewModel.trackAdapterCallback.onTrackSelected(track)
        idleUntil { host.chosen.isNotEmpty() }
        assertEquals(uri, host.chosen.single()!!.localUri)
    }

    @Test
    fun soundstripeSongsAndPlaylistsAreListed() {
        AudioBrowserTestSupport.setProperty("soundstripeUrl", server("soundstripe"))
        // a host's own provider that opens the V2 sheet: neither feed.fm nor device, so Soundstripe
        val provider = object : BrowserMusicProvider() {
            override fun createBrowser(args: AudioBrowserV2Args) = AudioBrowserV2BottomSheet.newInstance(args)
        }
        AudioBrowserTestSupport.bindEditorParts(player, provider)

        val (activity, host) = AudioBrowserTestSupport.openBrowser(provider)
        val viewModel = activity.getViewModel<AudioBrowserV2ViewModel>()
        idleUntil { viewModel.mainPageTracksData.value.orEmpty().size == 2 }
        assertEquals(listOf("Jazz", "Rock"), viewModel.mainPagePlaylistsData.value!!.map { it.data.title })
        viewModel.loadTracks(viewModel.mainPagePlaylistsData.value!!.first { it.data.title == "Rock" }.data, null)
        idleUntil { viewModel.tracksData.value.orEmpty().map { it.source.title } == listOf("Sea Breeze") }
        assertEquals("Ann", viewModel.tracksData.value!!.single().source.subtitle)
        viewModel.trackAdapterCallback.onTrackSelected(viewModel.tracksData.value!!.single())
        idleUntil { host.chosen.isNotEmpty() }
        assertEquals(File(music, "Rock/Calm/Ann - Sea Breeze.wav").length(), File(host.chosen.single()!!.localUri.path!!).length())
    }

    @Test
    fun musicLibraryTabsLoadAndATrackBecomesAFavourite() {
        val base = server("musiclibrary")
        loadKoinModules(module {
            single {
                MusicLibraryConfig(
                    authHeaderName = "Authorization", authHeaderValue = "user-1",
                    allTracksUrl = base + "tracks", homeUrl = base + "home", collectionsUrl = base + "collections",
                    genresUrl = base + "genres", collectionTracksUrl = base + "collections/%s/tracks",
                    genreTracksUrl = base + "genres/%s/tracks", favoriteTracksUrl = base + "favorites",
                    addFavoriteTrackUrl = base + "favorites/add/%s", removeFavoriteTrackUrl = base + "favorites/remove/%s",
                    recentTrackUrl = base + "recent", searchTracksUrl = base + "search",
                )
            }
        })
        val provider = MusicLibraryProvider()
        AudioBrowserTestSupport.bindEditorParts(player, provider)

        val (activity, host) = AudioBrowserTestSupport.openBrowser(provider)
        val viewModel = activity.getViewModel<MusicLibraryViewModel>()
        idleUntil { viewModel.homeData.value?.trendingTracks.orEmpty().size == 2 }
        val tabs = host.childFragmentManager.findFragmentByTag("AudioBrowser")!!.requireView()
            .requireViewById<TabLayout>(com.fenriro.sdk.audiobrowser.R.id.musicLibraryTabs)
        assertEquals(listOf("Featured", "Favourites", "Recent"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val home = viewModel.homeData.value!!
        assertEquals(listOf("Jazz", "Rock"), home.trendingGenres.map { it.data.title })
        assertEquals(listOf("Ann", "Bo"), home.trendingCategories.map { it.data.title })

        val sea = home.trendingTracks.first { it.source.title == "Sea Breeze" }
        viewModel.onBookmarkTap(sea)
        idleUntil { viewModel.favoriteTracksData.value.orEmpty().map { it.source.title } == listOf("Sea Breeze") }
        idleUntil { viewModel.homeData.value!!.trendingTracks.first { it.source.title == "Sea Breeze" }.source.isFavorite }

        viewModel.loadRecentTracks(true)
        idleUntil { viewModel.recentTracksData.value != null }
        viewModel.searchTracks("nig", true)
        idleUntil { viewModel.tracksData.value.orEmpty().map { it.source.title } == listOf("Night") }
    }

    @Test
    fun v1BrowserListsMubertTracks() {
        AudioBrowserTestSupport.setProperty("mubertUrl", server("mubert"))
        AudioBrowserTestSupport.bindEditorParts(player, AudioBrowserMusicProvider())
        GlobalContext.get().get<MubertApiConfig>().pat = "pat-1"
        val (_, host) = AudioBrowserTestSupport.openBrowser(AudioBrowserMusicProvider())
        val sheet = AudioBrowserBottomSheet.newInstance(AudioBrowserArgs(minTrackDurationMs = 500L))
        sheet.show(host.childFragmentManager, "V1")
        shadowOf(Looper.getMainLooper()).idle()

        val viewModel = sheet.getViewModel<AudioBrowserV1ViewModel>()
        fun shown() = (viewModel.currentStateData.value?.loadingStatus as? LoadingStatus.Success)?.trackList.orEmpty()
        idleUntil { shown().isNotEmpty() }
        assertEquals(listOf("Jazz", "Rock"), shown().map { (it as BrowserTrackData.Category).title })
        viewModel.openCategory(shown().first { (it as BrowserTrackData.Category).title == "Rock" } as BrowserTrackData.Category)
        idleUntil { shown().any { it is BrowserTrackData.Category && it.title == "Calm" } }
        viewModel.openCategory(shown().single() as BrowserTrackData.Category)
        idleUntil(20_000) { shown().isNotEmpty() && shown().all { it is BrowserTrackData.Track } }
        val tracks = shown().map { (it as BrowserTrackData.Track).durationTrackData }
        assertTrue(tracks.size == 5 && tracks.all { it.uri.toString().endsWith("Sea%20Breeze.wav") })
        // Each listed track shows its play button.
        idleUntil { sheet.requireView().findViewById<ImageView>(R.id.trackPlaybackBtn)?.drawable != null }
    }

    /** A service with no music: the V1 browser says that nothing is found, with its icon. */
    @Test
    fun v1BrowserWithoutMusicShowsItsNotice() {
        val (process, url) = AudioBrowserTestSupport.startServer("mubert", folder.newFolder("empty"))
        servers.add(process)
        AudioBrowserTestSupport.setProperty("mubertUrl", url)
        AudioBrowserTestSupport.bindEditorParts(player, AudioBrowserMusicProvider())
        GlobalContext.get().get<MubertApiConfig>().pat = "pat-1"
        val (_, host) = AudioBrowserTestSupport.openBrowser(AudioBrowserMusicProvider())
        val sheet = AudioBrowserBottomSheet.newInstance(AudioBrowserArgs(minTrackDurationMs = 500L))
        sheet.show(host.childFragmentManager, "V1")
        idleUntil { sheet.view?.findViewById<TextView>(R.id.errorView)?.isVisible == true }
        val notice = sheet.requireView().requireViewById<TextView>(R.id.errorView)
        assertEquals(sheet.getString(R.string.audio_browser_error_categories_not_found), notice.text)
        assertNotNull(notice.compoundDrawables[1])
    }
}
