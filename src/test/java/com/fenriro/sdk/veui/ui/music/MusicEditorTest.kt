package com.fenriro.sdk.veui.ui.music

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.AudioBrowserTestSupport
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.effects.ve.equalizer.EchoEqualizerEffect
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.ui.widget.music.MediaTrimmerView
import java.io.File
import java.nio.ByteBuffer
import java.util.UUID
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
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/**
 * Job 10: a track picked in the audio browser gets its volume, range and an equalizer in the track
 * and equalizer sheets, a voice-over is recorded, and the editor's effects take both.
 */
@RunWith(RobolectricTestRunner::class)
class MusicEditorTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun giveLicense() {
        // Equalizer 302 (echo) is the licence's only post-processing effect.
        FenriroLicenseManager::class.java.getDeclaredField("license").apply { isAccessible = true }
            .set(FenriroLicenseManager, License(supportsVeSdk = true, postProcessingEffects = setOf(302L)))
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun View.drag(fromX: Float, toX: Float) {
        val time = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to fromX, MotionEvent.ACTION_MOVE to toX, MotionEvent.ACTION_UP to toX)) {
            dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, height / 2f, 0))
        }
        idle()
    }

    @Test(timeout = 60_000)
    fun addsATrackWithVolumeRangeAndEqualizerAndAVoiceOver() {
        loadKoinModules(module { factory<AudioPlayer> { AudioBrowserTestSupport.RecordingAudioPlayer() } })
        // The microphone hears a steady tone.
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                    for (i in 0 until sizeInBytes) audioData[offsetInBytes + i] = (i % 64).toByte()
                    return sizeInBytes
                }
                override fun readInDirectBuffer(audioBuffer: ByteBuffer, sizeInBytes: Int, isBlocking: Boolean) = sizeInBytes
            }
        }
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val viewModel = host.getViewModel<MusicEditorViewModel>()
        val video = VideoRecordRange(durationMs = 10_000, speed = 1f, sourceUri = Uri.fromFile(folder.newFile("video.mp4")), type = VideoSourceType.GALLERY)
        viewModel.prepare(null, listOf(video))

        // The browser hands over a 6 s song.
        val song = AudioBrowserTestSupport.writeWav(File(folder.root, "song.wav"), 6000)
        val songUri = Uri.fromFile(song)
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), songUri), MediaMetadataRetriever.METADATA_KEY_DURATION, "6000")
        viewModel.addToTrackList(TrackData(UUID.randomUUID(), "Song", songUri, artist = "Band", durationMs = 6000))

        // Volume 40 % and the first half of the song in the track sheet.
        EditTrackBottomSheet.newInstance().show(host.supportFragmentManager, EditTrackBottomSheet.TAG)
        idle()
        val sheet = host.supportFragmentManager.findFragmentByTag(EditTrackBottomSheet.TAG)!!.requireView()
        sheet.requireViewById<SeekBar>(R.id.audioVolumeSeekBar).progress = 40
        val trimmer = sheet.requireViewById<MediaTrimmerView>(R.id.trimmerView)
        trimmer.layout(0, 0, 1000, 100)
        trimmer.drag(1000f, 500f)
        sheet.requireViewById<View>(R.id.editTrackDoneBtn).performClick()
        idle()

        // The echo from the equalizer sheet, after "none".
        EditEqualizerEffectsBottomSheet.newInstance().show(host.supportFragmentManager, "EditEqualizerEffectsBottomSheet")
        idle()
        val list = host.supportFragmentManager.findFragmentByTag("EditEqualizerEffectsBottomSheet")!!.requireView() as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 2000, 200)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        AudioBrowserTestSupport.idleUntil { viewModel.selectedEffect.value?.equalizerEffect != null }

        // A voice-over from 5 s on, until the video ends.
        viewModel.setVideoPosition(5000, pauseVideo = true, fromUser = true)
        viewModel.handleOpenVoiceRecording()
        viewModel.startApplyingVoiceRecording()
        AudioBrowserTestSupport.idleUntil { viewModel.viewState.value == MusicEditorViewModel.MusicEditorViewState.STOP_VOICE_RECORDING }
        viewModel.onVoiceRecordingDone()
        viewModel.saveMusicEffects()

        val effects = GlobalContext.get().get<EffectsRepository>().musicEffects.map { it as EditorMusicEffect }
        val (track, voice) = effects.partition { it.type == MusicEffectType.TRACK }.let { it.first.single() to it.second.single() }
        assertEquals(0.4f, track.volume)
        assertEquals(3000L, track.effectDurationMs)
        assertEquals(0L, track.startOnSourceMs)
        assertTrue(track.equalizerEffect is EchoEqualizerEffect)
        assertTrue(track.playUri != songUri && File(track.playUri.path!!).length() == song.length())
        assertEquals(MusicEffectType.VOICE, voice.type)
        assertEquals(5000L, voice.startOnTimelineMs)
        assertEquals(5000L, voice.effectDurationMs)
        assertTrue(File(voice.playUri.path!!).length() > 44)
    }
}
