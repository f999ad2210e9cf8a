/*
 * Builds a small AutoCut data folder and a music folder in a temporary directory, serves each from
 * its own local server, and points the Koin properties "autoCutDataUrl" and "feedFmUrl" at them.
 * The test then collects the repository's theme flow once and checks each theme's track, timing,
 * videos and effects. Last it downloads one theme's track. Setup order matters: the licence is
 * set, the files are written and the servers are started before any property is set, and all of it
 * happens before the test gets the repository.
 */
package com.fenriro.sdk.ve.data.autocut

import android.net.Uri
import com.fenriro.sdk.StandInServer
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.setLicense
import com.fenriro.sdk.ve.domain.VideoRecordRange
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * AutoCut's data: the themes of two videos load from the AutoCut data stand-in
 * (stubs/autocut-server) with their tracks' details from the music service (stubs/feedfm-server),
 * and the chosen theme's track downloads.
 */
@RunWith(RobolectricTestRunner::class)
class AutoCutThemesServerTest {

    /**
     * A fresh folder per test holds the served files and the empty video files, and it is deleted
     * afterwards.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Started in startServer and stopped in tearDown, so each test has its own servers.
     */
    private lateinit var server: StandInServer
    private lateinit var music: StandInServer
    /**
     * 20,000 bytes of a repeating pattern, written as both tracks; the downloaded file must match
     * them byte for byte, so a cut-off or altered download fails.
     */
    private val trackBytes = ByteArray(20_000) { (it % 251).toByte() }

    @Before
    fun startServer() {
        setLicense(License(supportsVeSdk = true, supportsAutoCut = true, supportsFeedFM = true))
        val context = RuntimeEnvironment.getApplication()
        // The calm template names the id of an AutoCut effect the SDK lists, and the test expects
        // it back as one effect.
        val effectId = VideoEffectsHelper.takeAllFxEffectsAutoCut(context).first().id
        val root = folder.newFolder("autocut")
        File(root, "data/segments").mkdirs()
        File(root, "data/segments/beats.bin").writeBytes(ByteArray(16))
        File(root, "data/templates").mkdirs()
        // Template times are in seconds: track 2.0..10.0 becomes trackStart 2_000 and trackEnd
        // 10_000 ms, and the interval 1.0..2.5 becomes 1_000..2_500.
        File(root, "data/templates/1_calm.json").writeText(
            """{"template": "calm", "track": {"name": "track-1", "start": 2.0, "end": 10.0},
               "intervals": [{"from": 1.0, "to": 2.5, "effects": [{"name": "$effectId", "type": "visual"}]}]}"""
        )
        File(root, "data/templates/2_fast.json").writeText(
            """{"template": "fast", "track": {"name": "track-2", "start": 0.0, "end": 8.0}, "intervals": []}"""
        )
        // The music service's tracks, "track-1" and "track-2" in name order.
        File(root, "music").mkdirs()
        // "Artist - CALM" sorts before "Artist - FAST", so CALM is track-1; the name after the
        // dash is the expected trackName.
        File(root, "music/Artist - CALM.mp3").writeBytes(trackBytes)
        File(root, "music/Artist - FAST.mp3").writeBytes(trackBytes)
        server = StandInServer("autocut", "--dir", root.path)
        music = StandInServer("feedfm", "--dir", File(root, "music").path)
        // Set only after both servers are up, because their addresses are known only then.
        GlobalContext.get().setProperty("autoCutDataUrl", server.address + "data.zip")
        GlobalContext.get().setProperty("feedFmUrl", music.address)
    }

    @After
    fun tearDown() {
        server.stop()
        music.stop()
        // Ends the global Koin context, so the next test starts with a fresh one.
        stopKoin()
    }

    private fun video(name: String, durationMs: Long) = VideoRecordRange(
        durationMs = durationMs, speed = 1f, sourceUri = Uri.fromFile(folder.newFile(name)), type = VideoSourceType.GALLERY
    )

    @Test(timeout = 60_000)
    fun themesLoadAndTheChosenTrackDownloads() = runBlocking {
        val repository = GlobalContext.get().get<AutoCutThemesRepository>()
        val videos = listOf(video("a.mp4", 3_000), video("b.mp4", 4_000))

        // toList collects the whole flow, and single() then requires exactly one state.
        val states = repository.loadAutoCutThemes(CoroutineScope(SupervisorJob()), RuntimeEnvironment.getApplication(), videos, AutoCutProcessDisposable()).toList()
        val themes = (states.single() as AutoCutLoadingState.Success).themes
        assertEquals(listOf("track-1", "track-2"), themes.map { it.trackId })
        val calm = themes.first()
        // The space in the file name shows up as %20 in the track URL.
        assertEquals("CALM" to "${music.address}files/Artist%20-%20CALM.mp3", calm.trackName to calm.trackUrl)
        assertEquals(2_000L to 10_000L, calm.trackStart to calm.trackEnd)
        // The videos end to end, and the template's effect over 1 s..2.5 s of the cut.
        assertEquals(listOf(0L to 3_000L, 0L to 4_000L), calm.videos.map { it.playFromMs to it.playToMs })
        assertEquals(listOf(1_000 to 2_500), calm.effects.map { it.startTotal to it.endTotal })

        val fast = themes[1]
        // last() waits for the download flow to end, and its final state must be Success.
        val done = repository.downloadAudioTrack(fast.trackId, fast.trackUrl).last() as DownloadState.Success
        assertArrayEquals(trackBytes, done.file.readBytes())
    }
}
