/*
 * Checks MusicEditorViewModel's rules without its UI. Before each test, setUp sets a licence,
 * takes the view model from the global Koin context and prepares it with one 10 s video. Each test
 * moves the playhead with setVideoPosition, adds tracks or a voice-over, and reads selectedEffect,
 * effectListData and effectError. The helper track writes a WAV file of the given length and
 * registers that duration with ShadowMediaMetadataRetriever, so the view model sees the same
 * length that TrackData states.
 */
package com.fenriro.sdk.veui.ui.music

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Range
import com.fenriro.sdk.audiobrowser.AudioBrowserTestSupport
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.effects.ve.equalizer.EchoEqualizerEffect
import com.fenriro.sdk.setLicense
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.domain.EffectError
import com.fenriro.sdk.veui.domain.music.MusicEffectError
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** The music editor's rules: track limits, range, volume and fades, equalizer, voice-over length. */
@RunWith(RobolectricTestRunner::class)
class MusicEditorViewModelTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Assigned in setUp before every test, so each test starts from a newly prepared model.
     */
    private lateinit var viewModel: MusicEditorViewModel

    @Before
    fun setUp() {
        setLicense(License(supportsVeSdk = true))
        viewModel = GlobalContext.get().get()
        // The video file is empty; only its 10 000 ms range and speed 1 matter to the timings
        // below.
        val video = VideoRecordRange(durationMs = 10_000, speed = 1f, sourceUri = Uri.fromFile(folder.newFile("video.mp4")), type = VideoSourceType.GALLERY)
        viewModel.prepare(null, listOf(video))
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun track(name: String, ms: Int): TrackData {
        // The duration is stated in three places that must agree: the WAV length, the retriever
        // metadata and TrackData.durationMs.
        val uri = Uri.fromFile(AudioBrowserTestSupport.writeWav(File(folder.root, name), ms))
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), MediaMetadataRetriever.METADATA_KEY_DURATION, ms.toString())
        return TrackData(UUID.randomUUID(), name, uri, durationMs = ms.toLong())
    }

    /**
     * Reads the error event through contentIfNotHandled; the equalizer test polls with peekContent
     * instead.
     */
    private fun lastError() = viewModel.effectError.value?.contentIfNotHandled

    @Test
    fun trackRangeVolumeAndCountLimits() {
        // A 6 s track from 8 s plays until the video ends; from 9.5 s it would be too short.
        viewModel.setVideoPosition(8000, pauseVideo = true, fromUser = false)
        viewModel.addToTrackList(track("late.wav", 6000))
        // With the playhead at 8000 ms, only 10 000 − 8000 = 2000 ms of the 6000 ms track fit.
        assertEquals(2000L, viewModel.selectedEffect.value!!.effectDurationMs)
        viewModel.setVideoPosition(9500, pauseVideo = true, fromUser = false)
        // At 9500 ms only 500 ms remain, which is refused with InvalidDurationError, so the list
        // still holds just the first track.
        viewModel.addToTrackList(track("too-late.wav", 6000))
        assertEquals(EffectError.InvalidDurationError, lastError())
        assertEquals(1, viewModel.effectListData.value!!.size)

        // Volume stays in 0..1, each fade within half the track.
        viewModel.updateSelectedTrackVolume(1.5f)
        assertEquals(1f, viewModel.selectedEffect.value!!.volume)
        viewModel.updateSelectedTrackVolume(-0.5f)
        assertEquals(0f, viewModel.selectedEffect.value!!.volume)
        // On the 2000 ms track a 5000 ms fade-in is capped at half the track, 1000 ms, while a 300
        // ms fade-out is already under half and is kept.
        viewModel.updateSelectedTrackFadeIn(5000)
        viewModel.updateSelectedTrackFadeOut(300)
        assertEquals(1000L, viewModel.selectedEffect.value!!.fadeEffect.fadeInDurationMs)
        assertEquals(300L, viewModel.selectedEffect.value!!.fadeEffect.fadeOutDurationMs)

        // A range shorter than the minimum is refused; a longer one is cut where the video ends,
        // and the fades shrink with it.
        assertFalse(viewModel.isEffectDurationCorrect(Range(0.5f, 0.6f)))
        assertTrue(viewModel.isEffectDurationCorrect(Range(0.5f, 1f)))
        // The check above does not stop the save: the track starts at 0.5 × 6000 = 3000 ms with
        // 600 ms duration, and the 1000 ms fade-in drops to 300 ms, half the new length.
        viewModel.saveTrimmedMusicTrack(Range(0.5f, 0.6f))
        assertEquals(3000L, viewModel.selectedEffect.value!!.startOnSourceMs)
        assertEquals(600L, viewModel.selectedEffect.value!!.effectDurationMs)
        assertEquals(300L, viewModel.selectedEffect.value!!.fadeEffect.fadeInDurationMs)
        // The full 6000 ms range is cut back to the 2000 ms left between 8000 ms and the end of
        // the video.
        viewModel.saveTrimmedMusicTrack(Range(0f, 1f))
        assertEquals(2000L, viewModel.selectedEffect.value!!.effectDurationMs)

        // At most four tracks.
        viewModel.setVideoPosition(0, pauseVideo = true, fromUser = false)
        // With the first track already there, three of these fit and the fourth is refused,
        // leaving four in the list.
        repeat(4) { viewModel.addToTrackList(track("t$it.wav", 2000)) }
        assertEquals(MusicEffectError.TrackLimitReachedError, lastError())
        assertEquals(4, viewModel.effectListData.value!!.size)
        assertEquals(listOf(0, 1, 2), viewModel.effectListData.value!!.drop(1).map { it.timelineIndex })

        // Nothing reaches the editor until saved; discarding goes back to the saved state.
        assertTrue(viewModel.containsChanges())
        viewModel.discardChanges()
        assertEquals(0, viewModel.effectListData.value!!.size)
    }

    @Test
    fun aTrackOverlappingOneThatStartsLaterGoesOnAnotherLine() {
        viewModel.setVideoPosition(3000, pauseVideo = true, fromUser = false)
        viewModel.addToTrackList(track("later.wav", 2000))
        viewModel.setVideoPosition(2000, pauseVideo = true, fromUser = false)
        viewModel.addToTrackList(track("earlier.wav", 2000))
        assertEquals(listOf(0, 1), viewModel.effectListData.value!!.map { it.timelineIndex })
    }

    @Test
    fun equalizerReplacesWhatPlaysAndGoesBack() {
        viewModel.addToTrackList(track("song.wav", 2000))
        val source = viewModel.selectedEffect.value!!.sourceUri
        // The echo is processed off the main thread, so the test polls until playUri moves away
        // from the source.
        viewModel.applyEqualizerEffect(EchoEqualizerEffect())
        AudioBrowserTestSupport.idleUntil { viewModel.selectedEffect.value!!.playUri != source }
        val played = File(viewModel.selectedEffect.value!!.playUri.path!!).readBytes()
        val original = File(source.path!!).readBytes()
        assertEquals(original.size, played.size)
        // The echo changes the sound, not its length.
        assertFalse(original.contentEquals(played))
        assertTrue(viewModel.selectedEffect.value!!.equalizerEffect is EchoEqualizerEffect)

        // Removing the equalizer is checked right away, with no polling: playUri returns to the
        // source and the effect is cleared.
        viewModel.applyEqualizerEffect(null)
        assertEquals(source, viewModel.selectedEffect.value!!.playUri)
        assertNull(viewModel.selectedEffect.value!!.equalizerEffect)

        // A sound the processor cannot read keeps the track as it was.
        val mp3 = File(folder.root, "song.mp3").apply { writeBytes(ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN).putInt(0x03334449).array()) }
        val uri = Uri.fromFile(mp3)
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        viewModel.addToTrackList(TrackData(UUID.randomUUID(), "mp3", uri, durationMs = 3000))
        viewModel.applyEqualizerEffect(EchoEqualizerEffect())
        // Processing this file ends in VoiceEffectError, and the track keeps its original playUri.
        AudioBrowserTestSupport.idleUntil { viewModel.effectError.value?.peekContent() == MusicEffectError.VoiceEffectError }
        assertEquals(uri, viewModel.selectedEffect.value!!.playUri)
    }

    @Test
    fun voiceOverShorterThanTheMinimumIsNotAdded() {
        // Half a second is left after 9.5 s, and the microphone fills it at once.
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                /**
                 * Reads report the requested size but write nothing into the buffer.
                 */
                override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean) = sizeInBytes
                override fun readInDirectBuffer(audioBuffer: ByteBuffer, sizeInBytes: Int, isBlocking: Boolean) = sizeInBytes
            }
        }
        // From 9500 ms only 500 ms remain before the video ends, and recording stops there.
        viewModel.setVideoPosition(9500, pauseVideo = true, fromUser = false)
        viewModel.handleOpenVoiceRecording()
        viewModel.startApplyingVoiceRecording()
        AudioBrowserTestSupport.idleUntil { viewModel.viewState.value == MusicEditorViewModel.MusicEditorViewState.STOP_VOICE_RECORDING }
        // The 500 ms recording is refused with InvalidVoiceRecordingDurationError and nothing is
        // added.
        assertEquals(MusicEffectError.InvalidVoiceRecordingDurationError, lastError())
        assertEquals(0, viewModel.effectListData.value!!.size)
    }
}
