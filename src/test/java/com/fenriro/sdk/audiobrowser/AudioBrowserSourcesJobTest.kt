/*
 * Runs the audio browser end to end under Robolectric. It drives the browser against local server
 * processes that serve the WAV tree written in setUp, with a recording player and editor parts
 * bound through Koin. Each test binds a player and a music track provider, then opens the editor
 * and the browser through AudioBrowserTestSupport. It pumps the main looper until the view model's
 * LiveData fills, then calls the view model as the UI would and checks what the player was asked
 * to prepare and what music the editor holds. Teardown stops every registered server, closes the
 * editor while Koin is still running, and only then stops Koin.
 */
package com.fenriro.sdk.audiobrowser

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.fenriro.sdk.audiobrowser.R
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

/**
 * The browser over the other sources, each opened by the editor's music action as a user opens it: device
 * tracks (V1 music editor), Soundstripe and the music library (V2 editor), and Mubert (the V1 sheet).
 */
@RunWith(RobolectricTestRunner::class)
class AudioBrowserSourcesJobTest {

    /**
     * A fresh folder for each test, deleted afterwards; it holds the served music tree and the
     * videos the editor opens.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Processes that tearDown stops; server() adds to it, and a test starting a server by hand
     * must add its process too.
     */
    private val servers = mutableListOf<Process>()
    /**
     * The same instance is bound into Koin by bindEditorParts, so its prepared list and isPlaying
     * flag show what the browser asked of the player.
     */
    private val player = RecordingAudioPlayer()
    /**
     * Set in setUp; the folder that every server in this class serves and that downloads are
     * compared against.
     */
    private lateinit var music: File

    @Before
    fun setUp() {
        // The folder names and "Artist - Title" file names are what the tests expect back as
        // playlists, genres, subtitles and titles.
        music = folder.newFolder("music")
        // 3000 ms at 8 kHz mono gives 24 000 samples, which is 48 000 data bytes plus the 44-byte
        // header, so the file is 48 044 bytes.
        AudioBrowserTestSupport.writeWav(File(music, "Rock/Calm/Ann - Sea Breeze.wav"), 3000)
        // The default 2000 ms gives 16 000 samples, so the file is 32 044 bytes.
        AudioBrowserTestSupport.writeWav(File(music, "Jazz/Bo - Night.wav"))
    }

    @After
    fun tearDown() {
        // Each stop destroys the process and waits up to 5 s for it to end.
        servers.forEach(AudioBrowserTestSupport::stop)
        // closeEditor reads its objects from GlobalContext, so it must run before stopKoin.
        AudioBrowserTestSupport.closeEditor()
        stopKoin()
    }

    /**
     * Starts the named server over the music folder and registers it for teardown; the returned
     * address is the base the tests join paths onto.
     */
    private fun server(name: String): String {
        val (process, url) = AudioBrowserTestSupport.startServer(name, music)
        servers.add(process)
        return url
    }

    /** MediaStore of this device: one music file. */
    class DeviceMusic : ContentProvider() {
        /**
         * Assigned by the test right after registration; opening a file before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var file: File
        override fun onCreate() = true
        /**
         * Every query gets the same single row, whatever the URI, selection or sort order.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(projection).apply { addRow(arrayOf<Any>(7L, "Morning", "Me", 3000L)) }
        /**
         * Every URI opens the one file, read-only.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri) = "audio/wav"
        /**
         * Writes are not supported: insert gives no URI, and delete and update report zero rows.
         */
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /** V1: the music editor's add-track opens the browser; a device track played and chosen is the music editor's. */
    @Test(timeout = 120_000)
    fun deviceTrackChosenInTheV1MusicEditor() {
        Robolectric.setupContentProvider(DeviceMusic::class.java, MediaStore.AUTHORITY).file =
            AudioBrowserTestSupport.writeWav(File(folder.root, "morning.wav"), 3000)
        // The row's id 7 makes this the URI the browser should hand to the player and the editor.
        val uri = Uri.parse("content://media/external/audio/media/7")
        // The editor takes only tracks the metadata retriever can read, so the device track is
        // described as 3000 ms of audio.
        AudioBrowserTestSupport.describeAudio(uri, 3000)
        AudioBrowserTestSupport.bindEditorParts(player, AudioBrowserMusicProvider())

        // With v2 = false the browser is opened from the V1 music editor's add-track button.
        val (activity, _) = AudioBrowserTestSupport.openBrowser(folder, v2 = false)
        val viewModel = activity.getViewModel<AudioBrowserV2ViewModel>()
        idleUntil { viewModel.mainPageTracksData.value.orEmpty().isNotEmpty() }
        // single() asserts that the one cursor row became exactly one track.
        val track = viewModel.mainPageTracksData.value!!.single()
        assertEquals("Morning", track.source.title)
        viewModel.trackAdapterCallback.onTogglePlayback(track)
        // RecordingAudioPlayer sets isPlaying only in play(), so the toggle must have prepared and
        // started playback.
        assertTrue(player.isPlaying)
        assertEquals(uri, player.prepared.last())
        viewModel.trackAdapterCallback.onTrackSelected(track)
        // Selection is handled asynchronously, so the test waits for the music editor's effect
        // list to fill.
        idleUntil { AudioBrowserTestSupport.editorMusic(activity, v2 = false).isNotEmpty() }
        val chosen = AudioBrowserTestSupport.editorMusic(activity, v2 = false).single()
        assertEquals("Morning", chosen.sourceTitle)
        assertEquals(uri, chosen.sourceUri)
    }

    @Test(timeout = 120_000)
    fun soundstripeSongsAndPlaylistsAreListed() {
        // The server address must be set as a Koin property before the browser is opened, because
        // the source reads it from there.
        AudioBrowserTestSupport.setProperty("soundstripeUrl", server("soundstripe"))
        // a host's own provider that opens the V2 sheet: neither feed.fm nor device, so Soundstripe
        val provider = object : BrowserMusicProvider() {
            override fun createBrowser(args: AudioBrowserV2Args) = AudioBrowserV2BottomSheet.newInstance(args)
        }
        AudioBrowserTestSupport.bindEditorParts(player, provider)

        val (activity, _) = AudioBrowserTestSupport.openBrowser(folder)
        val viewModel = activity.getViewModel<AudioBrowserV2ViewModel>()
        // Two tracks, one for each WAV file.
        idleUntil { viewModel.mainPageTracksData.value.orEmpty().size == 2 }
        assertEquals(listOf("Jazz", "Rock"), viewModel.mainPagePlaylistsData.value!!.map { it.data.title })
        // With no second argument, the Rock playlist's tracks are loaded; the nested Calm folder's
        // track is expected among them.
        viewModel.loadTracks(viewModel.mainPagePlaylistsData.value!!.first { it.data.title == "Rock" }.data, null)
        idleUntil { viewModel.tracksData.value.orEmpty().map { it.source.title } == listOf("Sea Breeze") }
        val sea = viewModel.tracksData.value!!.single()
        assertEquals("Ann", sea.source.subtitle)
        // The downloaded file at audioDir/<id>.mp3 is described before selection, because the
        // editor takes only tracks the retriever reads.
        AudioBrowserTestSupport.describeDownload(sea.source.id, 3000)
        viewModel.trackAdapterCallback.onTrackSelected(sea)
        idleUntil { AudioBrowserTestSupport.editorMusic(activity).isNotEmpty() }
        // The download must be byte for byte the same length as the served file, which is 48 044
        // bytes.
        assertEquals(File(music, "Rock/Calm/Ann - Sea Breeze.wav").length(), File(AudioBrowserTestSupport.editorMusic(activity).single().playUri.path!!).length())
    }

    /** The music library: its tabs, a favourite, recent and search; a track played in preview, downloaded and the editor's music. */
    @Test(timeout = 120_000)
    fun musicLibraryTracksArePlayedFavouredAndChosen() {
        val base = server("musiclibrary")
        // The config is bound before the provider and the browser, so the music library's view
        // model gets these URLs and the auth header.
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

        // host is the editor screen; its child fragment manager holds the sheet under the tag
        // "AudioBrowser".
        val (activity, host) = AudioBrowserTestSupport.openBrowser(folder)
        val viewModel = activity.getViewModel<MusicLibraryViewModel>()
        idleUntil { viewModel.homeData.value?.trendingTracks.orEmpty().size == 2 }
        val tabs = host.childFragmentManager.findFragmentByTag("AudioBrowser")!!.requireView()
            .requireViewById<TabLayout>(com.fenriro.sdk.audiobrowser.R.id.musicLibraryTabs)
        // Three tabs, compared by their text in order.
        assertEquals(listOf("Featured", "Favourites", "Recent"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val home = viewModel.homeData.value!!
        assertEquals(listOf("Jazz", "Rock"), home.trendingGenres.map { it.data.title })
        assertEquals(listOf("Ann", "Bo"), home.trendingCategories.map { it.data.title })

        val sea = home.trendingTracks.first { it.source.title == "Sea Breeze" }
        // Two waits follow: one for the favourites list to show the track, and one for the home
        // list's copy of it to be marked favourite.
        viewModel.onBookmarkTap(sea)
        idleUntil { viewModel.favoriteTracksData.value.orEmpty().map { it.source.title } == listOf("Sea Breeze") }
        idleUntil { viewModel.homeData.value!!.trendingTracks.first { it.source.title == "Sea Breeze" }.source.isFavorite }

        // This only waits for a value to arrive; its contents are not checked here.
        viewModel.loadRecentTracks(true)
        idleUntil { viewModel.recentTracksData.value != null }
        // The partial query "nig" is expected to match only "Night".
        viewModel.searchTracks("nig", true)
        idleUntil { viewModel.tracksData.value.orEmpty().map { it.source.title } == listOf("Night") }

        // A featured track plays in preview; chosen while it plays, it is downloaded and is the editor's music.
        viewModel.togglePlayback(viewModel.homeData.value!!.trendingTracks.first { it.source.title == "Night" }, MusicLibraryViewModel.PlaybackDataSource.HOME)
        assertTrue(player.isPlaying)
        // The preview streams from the server, with the space in the file name encoded as %20.
        assertEquals(base + "files/Jazz/Bo%20-%20Night.wav", player.prepared.last().toString())
        val night = viewModel.homeData.value!!.trendingTracks.first { it.source.title == "Night" }
        // 2000 ms matches Night's default length.
        AudioBrowserTestSupport.describeDownload(night.source.id, 2000)
        viewModel.onTrackSelected(night)
        idleUntil { AudioBrowserTestSupport.editorMusic(activity).isNotEmpty() }
        val chosen = AudioBrowserTestSupport.editorMusic(activity).single()
        assertEquals("Night", chosen.sourceTitle)
        // Both files are expected to be 32 044 bytes.
        assertEquals(File(music, "Jazz/Bo - Night.wav").length(), File(chosen.playUri.path!!).length())

        // Opened again, the browser's Recent tab lists the downloaded track once: showing the list loads nothing more.
        val (again, againHost) = AudioBrowserTestSupport.openBrowser(TemporaryFolder(folder.newFolder("again")).apply { create() })
        // The tab at index 2 is Recent.
        againHost.childFragmentManager.findFragmentByTag("AudioBrowser")!!.requireView()
            .requireViewById<TabLayout>(com.fenriro.sdk.audiobrowser.R.id.musicLibraryTabs).getTabAt(2)!!.select()
        val recent = again.getViewModel<MusicLibraryViewModel>()
        idleUntil { recent.recentTracksData.value.orEmpty().isNotEmpty() }
        // About 2 s more of looper idling, 50 times 40 ms, gives any extra load time to land; the
        // single-entry assertion then shows the track was listed once.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(40) }
        assertEquals(listOf("Night"), recent.recentTracksData.value!!.map { it.source.title })
    }

    @Test(timeout = 120_000)
    fun v1BrowserListsMubertTracks() {
        AudioBrowserTestSupport.setProperty("mubertUrl", server("mubert"))
        AudioBrowserTestSupport.bindEditorParts(player, AudioBrowserMusicProvider())
        // The shared config object from Koin gets a non-empty value before the sheet is shown.
        GlobalContext.get().get<MubertApiConfig>().pat = "pat-1"
        // Only the editor is opened; the V1 sheet is then shown directly over it.
        val (_, host) = AudioBrowserTestSupport.openEditor(folder)
        val sheet = AudioBrowserBottomSheet.newInstance(AudioBrowserArgs(minTrackDurationMs = 500L))
        sheet.show(host.childFragmentManager, "V1")
        // Lets the show transaction commit, so the sheet is attached before its view model is
        // requested.
        shadowOf(Looper.getMainLooper()).idle()

        val viewModel = sheet.getViewModel<AudioBrowserV1ViewModel>()
        // The list of a Success state, or empty for any other state, so the waits below also hold
        // while loading.
        fun shown() = (viewModel.currentStateData.value?.loadingStatus as? LoadingStatus.Success)?.trackList.orEmpty()
        idleUntil { shown().isNotEmpty() }
        assertEquals(listOf("Jazz", "Rock"), shown().map { (it as BrowserTrackData.Category).title })
        viewModel.openCategory(shown().first { (it as BrowserTrackData.Category).title == "Rock" } as BrowserTrackData.Category)
        // Opening Rock is expected to list its Calm subfolder as a category.
        idleUntil { shown().any { it is BrowserTrackData.Category && it.title == "Calm" } }
        // single() asserts that Calm is Rock's only entry.
        viewModel.openCategory(shown().single() as BrowserTrackData.Category)
        idleUntil(20_000) { shown().isNotEmpty() && shown().all { it is BrowserTrackData.Track } }
        val tracks = shown().map { (it as BrowserTrackData.Track).durationTrackData }
        // Five entries are expected, each pointing at the Sea Breeze file.
        assertTrue(tracks.size == 5 && tracks.all { it.uri.toString().endsWith("Sea%20Breeze.wav") })
        // Each listed track shows its play button.
        idleUntil { sheet.requireView().findViewById<ImageView>(R.id.trackPlaybackBtn)?.drawable != null }
    }

    /** A service with no music: the V1 browser says that nothing is found, with its icon. */
    @Test(timeout = 120_000)
    fun v1BrowserWithoutMusicShowsItsNotice() {
        // Started over an empty folder and registered by hand, so tearDown still stops it.
        val (process, url) = AudioBrowserTestSupport.startServer("mubert", folder.newFolder("empty"))
        servers.add(process)
        AudioBrowserTestSupport.setProperty("mubertUrl", url)
        AudioBrowserTestSupport.bindEditorParts(player, AudioBrowserMusicProvider())
        GlobalContext.get().get<MubertApiConfig>().pat = "pat-1"
        val (_, host) = AudioBrowserTestSupport.openEditor(folder)
        val sheet = AudioBrowserBottomSheet.newInstance(AudioBrowserArgs(minTrackDurationMs = 500L))
        sheet.show(host.childFragmentManager, "V1")
        // view is null until the sheet creates it, hence the safe calls.
        idleUntil { sheet.view?.findViewById<TextView>(R.id.errorView)?.isVisible == true }
        val notice = sheet.requireView().requireViewById<TextView>(R.id.errorView)
        assertEquals(sheet.getString(R.string.audio_browser_error_categories_not_found), notice.text)
        // compoundDrawables is ordered left, top, right, bottom, so index 1 is the icon above the
        // text.
        assertNotNull(notice.compoundDrawables[1])
    }
}
