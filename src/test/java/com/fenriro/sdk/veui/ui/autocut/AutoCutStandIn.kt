package com.fenriro.sdk.veui.ui.autocut

import android.os.Looper
import com.fenriro.sdk.StandInServer
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.photoClip
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.ui.editor.v2.giveLicenseAndEgl
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import org.junit.rules.TemporaryFolder
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

/**
 * The AutoCut tests' setting: the licence with AutoCut and the music service (feed.fm), the data
 * stand-in (stubs/autocut-server) serving three themes, "fast" (no effects), "calm" (one visual
 * effect) and one whose track the service lacks, and the feed.fm stand-in (stubs/feedfm-server)
 * serving the tracks "FAST" and "CALM".
 */
class AutoCutStandIn(private val folder: TemporaryFolder) {

    lateinit var root: File
    private lateinit var server: StandInServer
    private lateinit var music: StandInServer

    fun start(withData: Boolean = true) {
        giveLicenseAndEgl(LICENSE)
        root = folder.newFolder("autocut")
        if (withData) writeData()
        File(root, "music").mkdirs()
        listOf("fast", "calm").forEach(::addTrack)
        server = StandInServer("autocut", "--dir", root.path)
        music = StandInServer("feedfm", "--dir", File(root, "music").path)
        GlobalContext.get().setProperty("autoCutDataUrl", server.address + "data.zip")
        GlobalContext.get().setProperty("feedFmUrl", music.address)
    }

    fun writeData() {
        val effectId = VideoEffectsHelper.takeAllFxEffectsAutoCut(RuntimeEnvironment.getApplication()).first().id
        File(root, "data/segments").mkdirs()
        File(root, "data/segments/beats.bin").writeBytes(ByteArray(16))
        File(root, "data/templates").mkdirs()
        File(root, "data/templates/1_fast.json").writeText(
            """{"template": "fast", "track": {"name": "$FAST", "start": 0.0, "end": 1.0}, "intervals": []}"""
        )
        File(root, "data/templates/2_calm.json").writeText(
            """{"template": "calm", "track": {"name": "$CALM", "start": 0.0, "end": 1.0},
               "intervals": [{"from": 1.0, "to": 2.5, "effects": [{"name": "$effectId", "type": "visual"}]}]}"""
        )
        File(root, "data/templates/3_lost.json").writeText(
            """{"template": "lost", "track": {"name": "track-9", "start": 0.0, "end": 1.0}, "intervals": []}"""
        )
    }

    private fun track(name: String) = File(root, "music/Artist - ${name.uppercase()}.wav")

    /** One second of silence as a 16-bit mono WAV file, served by the music service as NAME. */
    fun addTrack(name: String) {
        val data = 16_000
        track(name).writeBytes(ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + data); put("WAVEfmt ".toByteArray())
            putInt(16); putShort(1); putShort(1); putInt(8_000); putInt(16_000); putShort(2); putShort(16)
            put("data".toByteArray()); putInt(data)
        }.array())
    }

    /** The track's audio goes; the service still lists it as it did. */
    fun removeTrack(name: String) = track(name).delete()

    fun stop() {
        server.stop()
        music.stop()
    }

    fun photo(name: String, color: Int): VideoRecordRange = folder.photoClip(name, color, 2_000)

    companion object {
        val LICENSE = License(supportsVeSdk = true, supportsAutoCut = true, supportsFeedFM = true)

        /** The feed.fm stand-in's ids of the tracks, its files in name order. */
        const val CALM = "track-1"
        const val FAST = "track-2"

        /** Waits while the clock moves on, as time would pass on a device. */
        fun waitFor(condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 60_000
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                if (condition()) return
                ShadowSystemClock.advanceBy(Duration.ofMillis(16))
                Thread.sleep(2)
            }
            throw AssertionError("condition not met")
        }

        /** The themes shown, the applied one starred, once a theme is presented. */
        internal fun AutoCutViewModel.presented(): List<String>? =
            (screenState.value as? AutoCutState.Presenting)?.themes?.map { (if (it.checked) "*" else "") + it.data.trackName }
    }
}
