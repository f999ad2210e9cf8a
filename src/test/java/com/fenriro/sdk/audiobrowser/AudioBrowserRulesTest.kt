/*
 * Checks paging, the mapping of service answers to tracks and categories, favourites and error
 * mapping in the audio browser against local Python servers and hand-written JSON. Servers come
 * from AudioBrowserTestSupport or python's http.server, and each process is kept in `servers` so
 * tearDown can stop them all. The helpers chain as musicServer to libraryConfig to libraryLoader:
 * a folder of WAV files becomes a served address, that address becomes every URL of a config, and
 * the config becomes a loader. The downloader's other dependency comes from Koin, so Koin must
 * already be running when a test builds a loader.
 */
package com.fenriro.sdk.audiobrowser

import android.net.Uri
import com.fenriro.sdk.audiobrowser.data.Content
import com.fenriro.sdk.audiobrowser.data.PaginationParams
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.audiobrowser.domain.GetPlayMusicMapper
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.ext.makeSafeApiCall
import com.fenriro.sdk.audiobrowser.feedfm.FeedFmApiService
import com.fenriro.sdk.audiobrowser.feedfm.FeedFmContentProvider
import com.fenriro.sdk.audiobrowser.mubert.GenerateStatus
import com.fenriro.sdk.audiobrowser.mubert.GetPlayMusicResponse
import com.fenriro.sdk.audiobrowser.mubert.MubertApiExceptionParser
import com.fenriro.sdk.audiobrowser.mubert.RequestTrackResponse
import com.fenriro.sdk.audiobrowser.mubert.RequestTracksMapper
import com.fenriro.sdk.audiobrowser.musiclibrary.MusicLibraryApiService
import com.fenriro.sdk.audiobrowser.musiclibrary.MusicLibraryConfig
import com.fenriro.sdk.audiobrowser.musiclibrary.MusicLibraryDownloader
import com.fenriro.sdk.audiobrowser.musiclibrary.MusicLibraryManager
import com.fenriro.sdk.audiobrowser.musiclibrary.MusicLibraryTrackLoader
import com.fenriro.sdk.audiobrowser.musiclibrary.mapFavoriteTracks
import com.fenriro.sdk.audiobrowser.musiclibrary.validateFavoriteList
import com.fenriro.sdk.audiobrowser.soundstripe.SoundstripeApiService
import com.fenriro.sdk.audiobrowser.soundstripe.SoundstripeRepository
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import com.squareup.moshi.Moshi
import java.io.File
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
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
import retrofit2.HttpException
import retrofit2.Response

/** The rules the audio browser jobs rest on: paging, mapping of service answers, favourites, failures. */
@RunWith(RobolectricTestRunner::class)
class AudioBrowserRulesTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * A process is added as soon as it starts, so tearDown stops it even if an assertion fails
     * later in the test.
     */
    private val servers = mutableListOf<Process>()
    /**
     * Passes each request on unchanged, so the services reach the local servers.
     */
    private val online = Interceptor { it.proceed(it.request()) }

    @After
    fun tearDown() {
        servers.forEach(AudioBrowserTestSupport::stop)
        stopKoin()
    }

    /**
     * Writes one WAV per name into music-NAME, serves that folder with the server called NAME, and
     * returns its address. For example, files "A - One.wav" and "B - Two.wav" are expected back as
     * titles "One" and "Two".
     */
    private fun musicServer(name: String, vararg files: String): String {
        val music = folder.newFolder("music-$name")
        files.forEach { AudioBrowserTestSupport.writeWav(File(music, it)) }
        return AudioBrowserTestSupport.startServer(name, music).also { servers.add(it.first) }.second
    }

    /**
     * Every URL hangs off `base`. The add and remove URLs carry a %s slot, and the auth value
     * defaults to "user".
     */
    private fun libraryConfig(base: String, perPage: Int = 20, auth: String = "user") = MusicLibraryConfig(
        authHeaderName = "Authorization", authHeaderValue = auth, allTracksUrl = base + "tracks", homeUrl = base + "home",
        favoriteTracksUrl = base + "favorites", addFavoriteTrackUrl = base + "favorites/add/%s",
        removeFavoriteTrackUrl = base + "favorites/remove/%s", searchTracksUrl = base + "search", tracksPerPage = perPage,
    )

    /**
     * The loader and its downloader share one service, so both send the same auth header.
     */
    private fun libraryLoader(config: MusicLibraryConfig): MusicLibraryTrackLoader {
        val service = MusicLibraryApiService(online, config)
        return MusicLibraryTrackLoader(service, config, MusicLibraryDownloader(service, GlobalContext.get().get(), MubertApiExceptionParser()))
    }

    /**
     * With one track per page and two files, the first answer names page 2 at size 1. The manager
     * holds that as its cursor, and the second page names no further page.
     */
    @Test
    fun pagesFollowTheNextPageEachServiceNames() = runBlocking {
        // music library: next_page of the answer; the manager keeps it as its cursor
        val loader = libraryLoader(libraryConfig(musicServer("musiclibrary", "A - One.wav", "B - Two.wav"), perPage = 1))
        val manager = MusicLibraryManager(loader)
        val first = (loader.loadAllTracks(manager.getPageNumber(loadFirstPage = true)) as Result.Data).data
        assertEquals(PaginationParams(2, 1), first.nextPage)
        manager.setNextParams(first.nextPage)
        assertTrue(manager.existsNextPage())
        val second = (loader.loadAllTracks(manager.getPageNumber(loadFirstPage = false)) as Result.Data).data
        assertEquals(listOf("One", "Two"), (first.trendingTracks + second.trendingTracks).map { it.title })
        assertNull(second.nextPage)
        // A first-page request gives page 1 whatever the cursor holds.
        assertEquals(1, manager.getPageNumber(loadFirstPage = true))
        assertFalse(manager.existsNextPage())

        // Soundstripe: a "next" link means a further page
        val soundstripe = SoundstripeRepository(SoundstripeApiService(online, musicServer("soundstripe", "A - One.wav", "B - Two.wav")), loader.sdkDownloadManager)
        // A request for page 1 at size 1 gets back a next page sized by
        // SoundstripeRepository.TRACKS_PER_PAGE, not the requested 1. Page 2 names no next page.
        val page = (soundstripe.loadTrendingTracks(PaginationParams(1, 1)) as Result.Data).data
        assertEquals(PaginationParams(2, SoundstripeRepository.TRACKS_PER_PAGE), page.nextPage)
        assertNull((soundstripe.loadTrendingTracks(PaginationParams(2, 1)) as Result.Data).data.nextPage)
    }

    @Test
    fun aLibraryWithoutAnAuthHeaderNameLoadsItsTracks() = runBlocking {
        // An empty header name must not stop the tracks from loading.
        val loader = libraryLoader(libraryConfig(musicServer("musiclibrary", "A - One.wav")).copy(authHeaderName = ""))
        assertEquals(listOf("One"), (loader.loadAllTracks(1) as Result.Data).data.trendingTracks.map { it.title })
    }

    @Test
    fun serviceAnswersMapToTracksAndCategories() = runBlocking {
        // feed.fm: popular ids resolve to tracks, covers get their size, categories keep ids and "others"
        val fm = folder.newFolder("fm")
        // Of the popular ids only "a" has a track, so "x" is dropped and the trending list holds
        // exactly that one track.
        File(fm, "content").writeText(
            """{"tracks": [{"id": "a", "title": "Sea", "subtitle": "Ann", "artistId": 3, "downloadUrl": "http://h/a.mp3",
               "imageUrl": "http://h/a.png", "duration": 1500, "genre": [1], "moods": [2], "styles": []}],
               "popular_tracks": ["x", "a"], "moods": [{"name": "Calm", "id": 2, "others": false}],
               "genres": [{"name": "Misc", "id": 1, "others": true}], "styles": [],
               "artists": [{"name": "Ann", "id": 3, "others": false, "imageUrl": "http://h/ann.png"}]}"""
        )
        // Binding port 0 and closing the socket yields a free port for http.server, which then
        // serves the file "content" from the fm folder.
        val port = java.net.ServerSocket(0).use { it.localPort }
        servers.add(ProcessBuilder("python3", "-m", "http.server", port.toString(), "--bind", "127.0.0.1", "--directory", fm.path).start())
        val service = FeedFmApiService(RuntimeEnvironment.getApplication(), online, "http://127.0.0.1:$port/")
        // http.server prints no banner to wait for, so the test polls until a connection to the
        // port succeeds.
        AudioBrowserTestSupport.idleUntil { runCatching { java.net.Socket("127.0.0.1", port).close() }.isSuccess }
        val content = ((FeedFmContentProvider(service, emptyMap()).provide()) as Result.Data).data
        val track = content.allTracks.single()
        assertEquals(listOf(track), content.trendingTracks)
        // The cover "a.png" comes back as "a_128.png". The ids of the genres and moods carry over
        // as lists.
        assertEquals(AudioSource("a", "Sea", Uri.parse("http://h/a.mp3"), 1500, "Ann", "http://h/a_128.png", trackSource = TrackSource.REMOTE,
            sourceUrl = "http://h/a.mp3", artistId = 3, moods = listOf(2), genres = listOf(1)), track)
        assertEquals(Triple("Misc", 1, true), content.genres.single().let { Triple(it.title, it.remoteId, it.others) })
        assertEquals("http://h/ann_256.png", content.artists.single().imageUrl)

        // Mubert: categories become a tree, leaves keep their playlist; an error answer is parsed
        val moshi = Moshi.Builder().build()
        val mapper = GetPlayMusicMapper(MubertApiExceptionParser(), RuntimeEnvironment.getApplication())
        // The Rock category has children, so it is marked as having subcategories. Its leaf, Calm,
        // keeps the playlist "1.2".
        val tree = (mapper.map(moshi.adapter(GetPlayMusicResponse::class.java).fromJson(
            """{"data": {"categories": [{"name": "Rock", "categories": [{"name": "Calm", "playlist": "1.2"}]}]}}""")!!) as Result.Data).data
        val rock = tree.root.children.single()
        assertTrue(rock.data.hasSubCategories)
        assertEquals("1.2", rock.children.single().data.playlist)
        // An error answer with code 401 becomes a ClientError, not a track tree.
        val refused = mapper.map(moshi.adapter(GetPlayMusicResponse::class.java).fromJson("""{"error": {"code": 401, "text": "bad pat"}}""")!!)
        assertTrue((refused as Result.Failure).exception is TrackLoadingException.ClientError)
        // The test expects status code 2 to map to DONE, with the task keeping its download link.
        val tasks = RequestTracksMapper(MubertApiExceptionParser()).map(moshi.adapter(RequestTrackResponse::class.java).fromJson(
            """{"data": {"tasks": [{"task_id": "t", "task_status_code": 2, "task_status_text": "done", "download_link": "http://h/t.mp3"}]}}""")!!)
        assertEquals(GenerateStatus.DONE to "http://h/t.mp3", (tasks as Result.Data).data.single().let { it.status to it.trackUrl })
        // An answer with neither data nor error is a failure of kind Unknown.
        assertTrue((RequestTracksMapper(MubertApiExceptionParser()).map(RequestTrackResponse(null, null)) as Result.Failure).exception is TrackLoadingException.Unknown)
    }

    @Test
    fun favouritesAreMarkedToggledAndNeedTheirSettings() = runBlocking {
        // The title equals the id, the Uri is empty and the length is 1000 ms.
        fun state(id: String, favourite: Boolean = false) =
            AudioContent.TrackState(AudioSource(id, id, Uri.EMPTY, 1000, isFavorite = favourite, trackSource = TrackSource.REMOTE))
        // The flag follows membership in the favourites list: "a" is listed and turns true, while
        // "b", though flagged true, is not listed and turns false.
        val marked = mapFavoriteTracks(listOf(state("a"), state("b", favourite = true)), listOf(state("a")))
        assertEquals(listOf(true, false), marked.map { it.source.isFavorite })
        // A track not yet favoured goes to the front, so [a] with b becomes [b, a]. Passing the
        // already-favoured "a" against [a] leaves the list empty.
        assertEquals(listOf("b", "a"), listOf(state("a", true)).validateFavoriteList(state("b")).map { it.source.id })
        assertEquals(emptyList<String>(), listOf(state("a", true)).validateFavoriteList(state("a", true)).map { it.source.id })

        // favourites need an auth value and all three addresses; without them nothing is asked
        val base = musicServer("musiclibrary", "A - One.wav")
        // A blank remove URL turns favourites off for the whole config.
        assertFalse(libraryConfig(base).copy(removeFavoriteTrackUrl = "").isFavoritesEnabled)
        val loader = libraryLoader(libraryConfig(base))
        val one = (loader.loadAllTracks(1) as Result.Data).data.trendingTracks.single()
        // Adding answers Data(true), and the track then loads back from the favourites list with
        // its flag set.
        assertEquals(Result.Data(true), loader.requestAddTrackToFavorites(one))
        assertEquals(listOf(true), (loader.loadFavoriteTracks() as Result.Data).data.trendingTracks.map { it.isFavorite })
        // With an empty auth value, loading favourites gives an empty list rather than a failure.
        assertEquals(emptyList<AudioSource>(), (libraryLoader(libraryConfig(base, auth = "")).loadFavoriteTracks() as Result.Data).data.trendingTracks)
    }

    @Test
    fun failuresBecomeTheBrowsersErrors() = runBlocking {
        // Runs makeSafeApiCall on a block that throws, and returns the error it turns the throw
        // into.
        suspend fun failure(error: Exception) = (makeSafeApiCall<Content> { throw error } as Result.Failure).exception
        fun http(code: Int) = HttpException(Response.error<Any>(code, "{}".toResponseBody("application/json".toMediaType())))
        // An IOException maps to ConnectionError, 404 to ClientError, and both 500 and any other
        // exception to Unknown.
        assertTrue(failure(IOException("Network unavailable")) is TrackLoadingException.ConnectionError)
        assertTrue(failure(http(404)) is TrackLoadingException.ClientError)
        assertTrue(failure(http(500)) is TrackLoadingException.Unknown)
        assertTrue(failure(IllegalStateException()) is TrackLoadingException.Unknown)

        // a failed download leaves no file behind
        val offline = Interceptor { throw VideoEditorNetworkUnavailableException() }
        // The interceptor throws before any request leaves, so the port in this address is never
        // reached.
        val config = libraryConfig("http://127.0.0.1:9/")
        val drafts = GlobalContext.get().get<DraftManager>()
        val downloader = MusicLibraryDownloader(MusicLibraryApiService(offline, config), drafts, MubertApiExceptionParser())
        // The track is named "offline-track"; a finished download would land in the audio folder
        // as offline-track.mp3.
        val result = downloader.download(Uri.parse("http://127.0.0.1:9/files/a.wav"), "offline-track")
        assertTrue((result as Result.Failure).exception is TrackLoadingException.ConnectionError)
        // The failed download must leave no partial file under that name.
        assertFalse(File(drafts.getStorageProvider().audioDir, "offline-track.mp3").exists())
    }
}
