package com.fenriro.sdk.veui.ui.autocut

import android.os.Looper
import com.fenriro.sdk.StandInServer
import com.fenriro.sdk.core.data.autocut.AutoCutTrackInfo
import com.fenriro.sdk.core.data.autocut.AutoCutTrackLoader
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
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

/**
 * The AutoCut tests' setting: the licence with AutoCut, the data stand-in (stubs/autocut-server)
 * serving two themes, "fast" (no effects) and "calm" (one visual effect), with their tracks, and
 * the music service's side that names the tracks (the music parts bind the real ones).
 */
class AutoCutStandIn(private val folder: TemporaryFolder) {

    lateinit var root: File
    private lateinit var server: StandInServer

    private inner class ServedTracks : AutoCutTrackLoader {
        override fun allowed() = true
        override suspend fun getTrackInfo(trackId: String) =
            AutoCutTrackInfo(trackId.uppercase(), "Artist", null, "${server.address}tracks/$trackId.wav", 1_000L)
        override fun provideRecommendedSoundTrackId(trackUrl: String, trackId: String) = trackId
    }

    fun start(withData: Boolean = true, tracks: List<String> = listOf("fast", "calm")) {
        giveLicenseAndEgl(License(supportsVeSdk = true, supportsAutoCut = true))
        root = folder.newFolder("autocut")
        if (withData) writeData()
        File(root, "tracks").mkdirs()
        tracks.forEach(::addTrack)
        server = StandInServer("autocut", "--dir", root.path)
        GlobalContext.get().setProperty("autoCutDataUrl", server.address + "data.zip")
        loadKoinModules(module { single<AutoCutTrackLoader> { ServedTracks() } })
    }

    fun writeData() {
        val effectId = VideoEffectsHelper.takeAllFxEffectsAutoCut(RuntimeEnvironment.getApplication()).first().id
        File(root, "data/segments").mkdirs()
        File(root, "data/segments/beats.bin").writeBytes(ByteArray(16))
        File(root, "data/templates").mkdirs()
        File(root, "data/templates/1_fast.json").writeText(
            """{"template": "fast", "track": {"name": "fast", "start": 0.0, "end": 1.0}, "intervals": []}"""
        )
        File(root, "data/templates/2_calm.json").writeText(
            """{"template": "calm", "track": {"name": "calm", "start": 0.0, "end": 1.0},
               "intervals": [{"from": 1.0, "to": 2.5, "effects": [{"name": "$effectId", "type": "visual"}]}]}"""
        )
    }

    /** One second of silence as a 16-bit mono WAV file. */
    fun addTrack(name: String) {
        val data = 16_000
        File(root, "tracks/$name.wav").writeBytes(ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + data); put("WAVEfmt ".toByteArray())
            putInt(16); putShort(1); putShort(1); putInt(8_000); putInt(16_000); putShort(2); putShort(16)
            put("data".toByteArray()); putInt(data)
        }.array())
    }

    fun stop() = server.stop()

    fun photo(name: String, color: Int): VideoRecordRange = folder.photoClip(name, color, 2_000)

    companion object {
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
