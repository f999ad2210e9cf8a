/*
 * Drives the music editor end to end under Robolectric. Two helpers send touch gestures and lay
 * out the action-button row so that a button can be found by its title. The tests start the editor
 * through the MusicEditorLauncher taken from Koin, inside a bare AppCompatActivity. They click
 * through its buttons and bottom sheets, then read the outcome from EffectsRepository or from the
 * view model. The first test must load its Koin bindings and set up the shadows for metadata and
 * audio recording before it launches the editor. Koin is stopped after each test.
 */
package com.fenriro.sdk.veui.ui.music

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.domain.VideoRangeList
import java.lang.ref.WeakReference
import org.koin.core.qualifier.named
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
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.effects.ve.equalizer.EchoEqualizerEffect
import com.fenriro.sdk.describedVideo
import com.fenriro.sdk.setEglNoHandles
import com.fenriro.sdk.setLicense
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

/** Drags across the view (a tap where [fromX] is [toX]), then runs the main looper. */
internal fun View.drag(fromX: Float, toX: Float, y: Float = height / 2f) {
    // The same timestamp serves as down time and event time for all three events, so no time
    // passes within the gesture.
    val time = SystemClock.uptimeMillis()
    // DOWN goes at fromX, and both MOVE and UP go at toX, so equal values give a zero-length move,
    // which is a tap. The default y is half the height, so the view must already be laid out, or
    // every event lands at y 0.
    for ((action, x) in listOf(MotionEvent.ACTION_DOWN to fromX, MotionEvent.ACTION_MOVE to toX, MotionEvent.ACTION_UP to toX)) {
        dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
    }
    // Posted work that the gesture triggers runs here, so its effects are visible as soon as drag
    // returns.
    shadowOf(Looper.getMainLooper()).idle()
}

/** The music editor's action button with this title; the row is laid out wide enough to hold all of them. */
internal fun ViewGroup.button(title: Int): View {
    // The row is measured and laid out at exactly 4000 by 200 px so that a RecyclerView creates a
    // child for every button; a narrower row could leave the wanted button unbound and make first
    // throw.
    measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
    layout(0, 0, 4000, 200)
    // Only Button children are compared, against the resolved string of the title; if none
    // matches, first throws NoSuchElementException.
    return (0 until childCount).map { getChildAt(it) }.first { (it as? Button)?.text == context.getString(title) }
}

/**
 * In the music editor, a track picked in the audio browser gets its volume, range and an
 * equalizer in the track and equalizer sheets, a voice-over is recorded, and Done hands both to
 * the editor's effects.
 */
@RunWith(RobolectricTestRunner::class)
class MusicEditorTest {

    /**
     * Holds the song, photo and clip files that the tests write; the rule deletes them after each
     * test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun giveLicense() {
        // Equalizer 302 (echo) is the licence's only post-processing effect.
        setLicense(License(supportsVeSdk = true, postProcessingEffects = setOf(302L)))
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Runs every task that is due on the main looper, so that clicks and sheet transactions
     * complete before the next step.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun setUpEglConstants() = setEglNoHandles()

    @Test(timeout = 180_000)
    fun addsATrackWithVolumeRangeAndEqualizerAndAVoiceOver() {
        val app = RuntimeEnvironment.getApplication()
        // The browser hands over a 6 s song (the host's track picker, as the audio browser tests bind it).
        val song = AudioBrowserTestSupport.writeWav(File(folder.root, "song.wav"), 6000)
        val songUri = Uri.fromFile(song)
        val songSource = DataSource.toDataSource(app, songUri)
        ShadowMediaMetadataRetriever.addMetadata(songSource, MediaMetadataRetriever.METADATA_KEY_DURATION, "6000")
        ShadowMediaMetadataRetriever.addMetadata(songSource, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/wav")
        // Always enabled, and each request returns the same song under a fresh UUID.
        val picker = object : ContentFeatureProvider<TrackData, Fragment> {
            override fun isEnabled() = true
            override fun requestContent(context: Context, bundle: Bundle) =
                ContentFeatureProvider.Result.Content(TrackData(UUID.randomUUID(), "Song", songUri, artist = "Band", durationMs = 6000))
        }
        // A factory gives each request its own RecordingAudioPlayer, while the picker is one
        // single registered under the "musicTrackProvider" qualifier.
        loadKoinModules(module {
            factory<AudioPlayer> { AudioBrowserTestSupport.RecordingAudioPlayer() }
            single<ContentFeatureProvider<TrackData, Fragment>>(named("musicTrackProvider")) { picker }
        })
        // The microphone hears a steady tone.
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                    // Each read fills the requested bytes with a repeating ramp (byte i holds i %
                    // 64, so offsets 0, 64 and 128 all hold 0) and reports every byte as read, so
                    // the recording is never silent.
                    for (i in 0 until sizeInBytes) audioData[offsetInBytes + i] = (i % 64).toByte()
                    return sizeInBytes
                }
                /**
                 * Direct-buffer reads report the full size but write nothing.
                 */
                override fun readInDirectBuffer(audioBuffer: ByteBuffer, sizeInBytes: Int, isBlocking: Boolean) = sizeInBytes
            }
        }
        // Without this grant the editor cannot record from the microphone.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)

        // A 10 s photo in the music editor, as the launcher opens it.
        val photo = folder.newFile("photo.png").apply {
            // A 32 by 32 red PNG written to the temporary folder.
            outputStream().use { Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // At speed 1, 10 000 ms makes a 10 s timeline; the voice-over times asserted below are
        // measured against it.
        val video = VideoRecordRange(durationMs = 10_000, speed = 1f, sourceUri = Uri.fromFile(photo), mimeType = "image/png", type = VideoSourceType.GALLERY)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The editor goes into the host's content container, and the activity is passed by weak
        // reference.
        GlobalContext.get().get<MusicEditorLauncher>().launchMusicEditor(android.R.id.content, WeakReference(host), VideoRangeList(listOf(video)))
        idle()
        // Fails with a NullPointerException if the launcher did not add the fragment under
        // MusicEditorFragment.TAG.
        val fragment = host.supportFragmentManager.findFragmentByTag(MusicEditorFragment.TAG)!!
        val view = fragment.requireView()
        val viewModel = host.getViewModel<MusicEditorViewModel>()
        val buttons = view.requireViewById<RecyclerView>(R.id.timelineEffectEditorActionButtonsRecyclerView)

        // The song from the picker.
        buttons.button(R.string.action_add_music_track).performClick()
        idle()
        // After the add-track click and idle, the picker's song is the only effect.
        assertEquals(1, viewModel.effectListData.value!!.size)

        // Volume 40 % and the first half of the song in the track sheet.
        buttons.button(R.string.action_edit).performClick()
        idle()
        val sheet = fragment.childFragmentManager.findFragmentByTag("EditTrackBottomSheet")!!.requireView()
        // Progress 40 is expected back as volume 0.4f in the assertions at the end.
        sheet.requireViewById<SeekBar>(R.id.audioVolumeSeekBar).progress = 40
        val trimmer = sheet.requireViewById<MediaTrimmerView>(R.id.trimmerView)
        // With a 1000 px trimmer, dragging the right end from 1000 to 500 keeps half of the 6000
        // ms song, which is 3000 ms from source position 0, as asserted below.
        trimmer.layout(0, 0, 1000, 100)
        trimmer.drag(1000f, 500f)
        sheet.requireViewById<View>(R.id.editTrackDoneBtn).performClick()
        idle()

        // The echo from the equalizer sheet, after "none".
        buttons.button(R.string.action_effects).performClick()
        idle()
        val list = fragment.childFragmentManager.findFragmentByTag("EditEqualizerEffectsBottomSheet")!!.requireView() as RecyclerView
        // Measuring and laying out the list creates its view holders; without that,
        // findViewHolderForAdapterPosition returns null and the !! fails. Position 1 is the echo,
        // after "none" at position 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 2000, 200)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The equalizer is applied off the main thread, so the test polls until the selected
        // effect carries it.
        AudioBrowserTestSupport.idleUntil { viewModel.selectedEffect.value?.equalizerEffect != null }

        // A voice-over from the middle of the timeline on, until the video ends.
        val timeline = view.requireViewById<View>(R.id.timelineEffectEditorVideoTimelineView)
        // A tap at mid-width, one pixel from the top, sets the playhead to half of 10 s, which is
        // the 5000 ms voice start asserted below.
        timeline.drag(timeline.width / 2f, timeline.width / 2f, y = 1f)
        buttons.button(R.string.action_add_voice_recording).performClick()
        idle()
        // Starts recording, then waits for the STOP_VOICE_RECORDING state; recording from 5000 ms
        // to the 10 000 ms end gives the 5000 ms voice-over duration asserted below.
        view.requireViewById<View>(R.id.timelineEffectEditorVoiceRecordingBtn).performClick()
        AudioBrowserTestSupport.idleUntil { viewModel.viewState.value == MusicEditorViewModel.MusicEditorViewState.STOP_VOICE_RECORDING }
        // The third child of playbackView is pressed twice, with the main looper run after each
        // press, before the effects are read from the repository.
        val done = (view.requireViewById<ViewGroup>(R.id.playbackView)).getChildAt(2)
        done.performClick()
        idle()
        done.performClick()
        idle()

        // Every music effect is cast to EditorMusicEffect; any other type would throw
        // ClassCastException.
        val effects = GlobalContext.get().get<EffectsRepository>().musicEffects.map { it as EditorMusicEffect }
        // Each single() requires exactly one TRACK effect and exactly one effect of another type.
        val (track, voice) = effects.partition { it.type == MusicEffectType.TRACK }.let { it.first.single() to it.second.single() }
        assertEquals(0.4f, track.volume)
        assertEquals(3000L, track.effectDurationMs)
        assertEquals(0L, track.startOnSourceMs)
        assertTrue(track.equalizerEffect is EchoEqualizerEffect)
        // The track now plays from a processed file that is not the song itself but has the same
        // byte length.
        assertTrue(track.playUri != songUri && File(track.playUri.path!!).length() == song.length())
        assertEquals(5000L, voice.startOnTimelineMs)
        assertEquals(5000L, voice.effectDurationMs)
        assertTrue(File(voice.playUri.path!!).length() > 44)
        GlobalContext.get().get<VideoPlayerProvider>().clear(true)
    }

    @Test(timeout = 120_000)
    fun volumeSheetClosedWithBackDiscardsTheChangedVolume() {
        // A 10 s video with sound in the music editor, as the launcher opens it.
        val video = VideoRecordRange(durationMs = 10_000, speed = 1f, sourceUri = folder.describedVideo("clip.mp4", 10_000), mimeType = "video/mp4", type = VideoSourceType.GALLERY)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        GlobalContext.get().get<MusicEditorLauncher>().launchMusicEditor(android.R.id.content, WeakReference(host), VideoRangeList(listOf(video)))
        idle()
        val fragment = host.supportFragmentManager.findFragmentByTag(MusicEditorFragment.TAG)!!
        val viewModel = host.getViewModel<MusicEditorViewModel>()
        // The volume before the sheet opens, to compare against after Back.
        val volume = viewModel.videoVolume.value

        // The volume sheet: 40 %, then Back.
        fragment.requireView().requireViewById<RecyclerView>(R.id.timelineEffectEditorActionButtonsRecyclerView).button(R.string.action_volume).performClick()
        idle()
        val sheet = fragment.childFragmentManager.findFragmentByTag("EditVolumeBottomSheet") as EditVolumeBottomSheet
        sheet.requireView().requireViewById<SeekBar>(R.id.videoVolumeSeekBar).progress = 40
        // Moving the seek bar changes the view model's volume at once, before the sheet is closed.
        assertTrue(viewModel.videoVolume.value != volume)
        // Back closes the dialog, and the test expects the volume captured before the sheet opened
        // to be restored.
        sheet.requireDialog().onBackPressed()
        idle()
        assertEquals(volume, viewModel.videoVolume.value)
    }
}
