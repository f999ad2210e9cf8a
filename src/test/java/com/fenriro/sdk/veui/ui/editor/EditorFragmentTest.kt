/*
 * Hosts EditorFragment in Robolectric activities and drives it through clicks, touches and its
 * view model, which is reached by calling getViewModel through reflection. Each test opens the
 * fragment on clips made by photoClip and idles the main looper so the session's effects are
 * restored. It then checks the EffectsRepository, the session saved through EditorSessionHelper,
 * or the export parameters that Next leaves in ExportParamsHolder. The tests cover pressing
 * effects while playing, restoring a session after a restart, closing a draft and clearing a
 * session, the timeline thumbnails, and the auto-cut music panel's start and volume controls. Each
 * test ends by removing its fragment and clearing the VideoPlayerProvider.
 */
package com.fenriro.sdk.veui.ui.editor

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.os.Bundle
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.session.EditorSessionProvider
import java.util.UUID
import android.os.ParcelUuid
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.photoClip
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.setEglNoHandles
import com.fenriro.sdk.setLicense
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.domain.EditorArgs
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.widget.EditorOverlayView
import com.fenriro.sdk.waitForFrames
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import androidx.core.net.toUri
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.util.ReflectionHelpers

/** V1: the editor plays the given videos, takes effects on the timeline and goes on. */
@RunWith(RobolectricTestRunner::class)
class EditorFragmentTest {

    /**
     * Host activity that records the two callbacks the tests check. onEditorNext stores skipExport
     * in next, so null means Next has not been handled yet, and onEditorBack sets back. Every
     * other callback does nothing.
     */
    open class HostActivity : AppCompatActivity(), EditorFragment.OnActionCallback {
        var next: Boolean? = null
        var back = false
        override fun onEditorBack() {
            back = true
        }
        override fun onEditorNext(skipExport: Boolean, savedDraft: Draft?) {
            next = skipExport
        }
        override fun onOpenCropVideo(mediaUuid: ParcelUuid, aspectSettings: AspectSettings?) = Unit
        override fun onEditorOpenInteractions() = Unit
        override fun onEditorOpenAutoCut(videoRanges: VideoRangeList) = Unit
        override fun onEditorAddInteractionOnVideo() = Unit
        override fun onEditorOpenTrimmer(videoRanges: VideoRangeList, trackData: TrackData?, aspectSettings: AspectSettings?) = Unit
        override fun onEditorOpenInteractionOnVideo(effect: ObjectEffect.InteractionEffect) = Unit
        override fun onEditorWithAutoCutAppliedBack() = Unit
        override fun onEditorOpenPreview() = Unit
        override fun onEditorHandleMusic(videoRanges: VideoRangeList) = Unit
        override fun onEditorOpenBlur(videoRanges: VideoRangeList, effect: ObjectEffect.BlurEffect?) = Unit
        override fun onOpenAdjustTrack(audioUuid: ParcelUuid, edit: Boolean) = Unit
    }

    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun giveLicense() {
        // Visual effect 101 is the licence's only post-processing effect.
        setLicense(License(supportsVeSdk = true, postProcessingEffects = setOf(101L)))
    }

    @After
    fun tearDown() {
        // Stops the global Koin context, so repositories and session helpers resolved in one test
        // are not shared with the next.
        stopKoin()
    }

    @Before
    fun setUpEglConstants() = setEglNoHandles()

    /** Waits while the player's clock moves on, as time would pass on a device. */
    private fun waitFor(condition: () -> Boolean) = waitForFrames(condition)

    private fun open(host: HostActivity, videos: List<VideoRecordRange>): EditorFragment {
        // The fragment is added under the tag "EditorFragment" and committed now, so its view
        // exists when open returns.
        val fragment = EditorFragment.newInstance(EditorArgs(VideoRangeList(videos), saveDrafts = false, pipApplied = false, enableRecordingWithoutMask = true))
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment, "EditorFragment").commitNow()
        // The session's effects are restored first.
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    /**
     * Reads the fragment's view model by calling its getViewModel method through reflection. The
     * tests need its state and its close, clear and save calls.
     */
    private val EditorFragment.model get() = ReflectionHelpers.callInstanceMethod<EditorViewModel>(this, "getViewModel")

    /** A colour filter from a LUT file, picked in the colours list. */
    private fun pickColour(view: View, repository: EffectsRepository): File {
        // The LUT is a 512×512 PNG filled with one colour. Its path is what the session should
        // later keep as the checked colour.
        val lut = File(folder.root, "warm.png")
        lut.outputStream().use { Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 120, 60)) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        view.requireViewById<View>(R.id.editorLutsEffectsBtn).performClick()
        // The colours list is filled by handing the overlay one CheckableArEffect whose path
        // points at the LUT. Clicking child 0 picks it.
        view.requireViewById<EditorOverlayView>(R.id.editorOverlayView)
            .setColorEffects(listOf(CheckableArEffect(ArEffect(1, "Warm", lut.path, null, null, true, 1000), false, false)))
        view.requireViewById<LinearLayout>(R.id.editorColorsListView).getChildAt(0).performClick()
        // The pick is applied asynchronously. The wait ends only once the repository holds a
        // colour effect, and then Done closes the list.
        waitFor { repository.containsColorEffect() }
        view.requireViewById<View>(R.id.editorColorsDoneBtn).performClick()
        return lut
    }

    /**
     * Adds one text effect as if the text editor had finished: an empty 40×20 bitmap, the text
     * "Hi" and the float argument 1f.
     */
    private fun addText(fragment: EditorFragment) = fragment.onTextEditorEffectAdded(
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888),
        TextOnVideoAppearanceParams("Hi", null, 0, 12f, intArrayOf(), 0, 0, 0, false, "", false, 0L),
        1f
    )

    private fun View.touch(action: Int) {
        // Down and up events use the current uptime as both down time and event time. Idling
        // afterwards runs whatever the touch posted.
        val time = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(time, time, action, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test(timeout = 90_000)
    fun playsTakesEffectsOnTheTimelineUndoesAndGoesOn() {
        val koin = GlobalContext.get()
        // Registers 1 000 000 blocks as total, free and available for the movies storage path, so
        // free-space checks on that path see room.
        ShadowStatFs.registerStats(koin.get<EditorSessionHelper>().getMoviesStorage(), 1_000_000, 1_000_000, 1_000_000)
        val videos = listOf(folder.photoClip("first.png", Color.RED), folder.photoClip("second.png", Color.BLUE))
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = open(host, videos)
        val view = fragment.requireView()
        val repository = koin.get<EffectsRepository>()

        // The two videos play one after the other on the timeline.
        val timeline = view.requireViewById<SeekBar>(R.id.editorTimelineSeekBar)
        // The two clips together make a 10 000 ms timeline.
        assertEquals(10_000, timeline.max)
        // Progress above 0 shows that playback has started.
        waitFor { timeline.progress > 0 }

        // A visual effect pressed twice while playing; the second is undone.
        view.requireViewById<View>(R.id.editorVisualEffectsBtn).performClick()
        val effects = view.requireViewById<LinearLayout>(R.id.editorEffectsListView)
        // The effects list is filled asynchronously, so the test waits for its single entry.
        waitFor { effects.childCount == 1 }
        // Each press holds the entry down until the timeline has moved more than 300 ms past where
        // the press began, so each recorded effect spans over 300 ms. Two presses give two
        // effects.
        repeat(2) {
            val from = timeline.progress
            effects.getChildAt(0).touch(MotionEvent.ACTION_DOWN)
            waitFor { timeline.progress > from + 300 }
            effects.getChildAt(0).touch(MotionEvent.ACTION_UP)
        }
        assertEquals(2, repository.visualEffects().size)
        // Undo removes the last pressed effect. After Done, the timeline view shows the one effect
        // that is left.
        view.requireViewById<View>(R.id.editorUndoBtn).performClick()
        view.requireViewById<View>(R.id.editorEffectsDoneBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val timelineEffects = view.requireViewById<FrameLayout>(R.id.editorTimelineEffectsView)
        assertEquals(1, timelineEffects.childCount)

        // A colour filter from a LUT file over the whole video.
        pickColour(view, repository)
        // visualEffects still counts 1 after the colour is picked, so the colour is not among
        // them. The export below still has two entries in its visual stack.
        assertEquals(1, repository.visualEffects().size)

        // Next hands the edited video on to the export.
        view.requireViewById<View>(R.id.editorNextBtn).performClick()
        // next stays null until onEditorNext runs.
        waitFor { host.next != null }
        val exported = koin.get<ExportParamsHolder>().exportTaskParams!!
        assertEquals(2, exported.effects.visualStack.size)
        // The pressed effect spans its part of the timeline, the colour the whole video.
        val (kept, colour) = exported.effects.visualStack.partition { it.endTotal != Int.MAX_VALUE }
        assertTrue(kept.single().endTotal > kept.single().startTotal + 300)
        assertEquals(0, colour.single().startTotal)

        // The editor gives its player back when it goes.
        host.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        koin.get<VideoPlayerProvider>().clear(true)
    }

    @Test(timeout = 90_000)
    fun theSessionsEffectsComeBackWhenTheEditorOpensAgain() {
        val koin = GlobalContext.get()
        val repository = koin.get<EffectsRepository>()
        val videos = listOf(folder.photoClip("only.png", Color.GREEN))
        val first = Robolectric.buildActivity(HostActivity::class.java).setup()
        val fragment = open(first.get(), videos)
        addText(fragment)
        val lut = pickColour(fragment.requireView(), repository)
        // Pausing, stopping and destroying the first activity tears down its fragment. Once the
        // player is cleared and the repository reset, only what the session wrote to disk is left
        // to restore.
        first.pause().stop().destroy()
        koin.get<VideoPlayerProvider>().clear(true)
        // A new start: nothing in memory, the session on the disk.
        repository.resetEffects()

        // A second activity opens the same videos. The session's effects come back from disk
        // asynchronously, hence the wait that follows.
        val again = open(Robolectric.buildActivity(HostActivity::class.java).setup().get(), videos)
        waitFor { repository.containsTextEffect() && repository.containsColorEffect() }
        // Both the text and the colour are restored, which makes two entries in the visual stack.
        assertEquals(2, repository.effects.visualStack.size)
        assertTrue(again.model.objectsEffectsData.value!!.single() is ObjectEffect.TextEffect)
        // The colour restored is the one checked, and so the one the session keeps.
        assertEquals(lut.path, again.model.checkedColorUri)
        // saveEffects writes the current effects to the session, and the colour it saves is the
        // same LUT path.
        again.model.saveEffects()
        assertEquals(lut.path, koin.get<EditorSessionHelper>().getEditorEffects().colorV1?.uri)
        again.parentFragmentManager.beginTransaction().remove(again).commitNow()
        koin.get<VideoPlayerProvider>().clear(true)
    }

    @Test(timeout = 90_000)
    fun aDraftClosesWithItsEffectsWrittenAndAClearedSessionKeepsTheCameraTrack() {
        val koin = GlobalContext.get()
        val repository = koin.get<EffectsRepository>()
        val sessionHelper = koin.get<EditorSessionHelper>()
        val drafts = koin.get<DraftManager>()
        // Creating and selecting a draft makes the editor open while that draft is current.
        val draft = drafts.copy(Bundle()).also(drafts::update)
        drafts.setCurrentDraft(draft)
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = open(host, listOf(folder.photoClip("draft.png", Color.GRAY)))
        addText(fragment)

        // Closing with an update writes the effects into the draft, then lets them go and leaves.
        assertTrue(fragment.model.shouldCloseDraft())
        // The test waits for onEditorBack before checking that the repository was emptied.
        fragment.model.closeDraft(update = true)
        waitFor { host.back }
        assertTrue(repository.effects.isEmpty())
        // With the draft selected again, the session holds the one text effect written on close.
        // The current draft is then unset for the second half of the test.
        drafts.setCurrentDraft(draft)
        assertEquals(1, sessionHelper.getEditorEffects().objects.size)
        drafts.setCurrentDraft(null)

        // Out of the drafts the session is cleared, but the camera's track stays with it.
        fun music(type: MusicEffectType) = EditorMusicEffect(
            ParcelUuid(UUID.randomUUID()), Uri.EMPTY, 4000, 0, 0, false, 1f, 0, Uri.EMPTY, 4000, null,
            FadeEffect.EMPTY, type.name, 4000, null, type
        )
        val camera = music(MusicEffectType.CAMERA_TRACK)
        val sessionProvider = koin.get<EditorSessionProvider>()
        // The session gets a camera track and a voice track, and a text effect is added, so there
        // is data to clear.
        sessionProvider.setMusicEffects(listOf(camera, music(MusicEffectType.VOICE)))
        addText(fragment)
        assertTrue(fragment.model.shouldClearData())
        // Clearing empties the repository asynchronously. Afterwards the session's music keeps
        // only the camera track's uuid, and the voice track is gone.
        fragment.model.clearCurrentSession()
        waitFor { repository.effects.isEmpty() }
        assertEquals(listOf(camera.uuid), sessionHelper.getMusicEffects().map { it.uuid })
        host.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        koin.get<VideoPlayerProvider>().clear(true)
    }

    /** V1: the overlay's strip shows the clips' thumbnails along the timeline, in their order. */
    @Test(timeout = 90_000)
    fun theTimelineStripShowsTheClipsThumbnails() {
        val videos = listOf(folder.photoClip("red.png", Color.RED), folder.photoClip("blue.png", Color.BLUE))
        // Registers one 8×8 frame at time 0 for each clip, each in its own colour, so the strip's
        // first and last thumbnails can be told apart by a pixel.
        videos.zip(listOf(Color.RED, Color.BLUE)).forEach { (video, color) ->
            val source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), video.sourceUri)
            ShadowMediaMetadataRetriever.addFrame(source, 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(color) })
        }
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = open(host, videos)
        val strip = fragment.requireView().requireViewById<LinearLayout>(R.id.editorThumbsView)
        // Reads the top-left pixel of the bitmap behind the thumbnail at the given index.
        fun colourAt(index: Int) = ((strip.getChildAt(index) as ImageView).drawable as BitmapDrawable).bitmap.getPixel(0, 0)
        // More than one thumbnail must be drawn before the test can expect the first to be red and
        // the last blue.
        waitFor { strip.childCount > 1 }
        assertEquals(Color.RED, colourAt(0))
        assertEquals(Color.BLUE, colourAt(strip.childCount - 1))
        host.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        GlobalContext.get().get<VideoPlayerProvider>().clear(true)
    }

    @Test(timeout = 90_000)
    fun aRecommendedSoundsStartAndVolumesAreKeptWhenSavedAndComeBackWhenDiscarded() {
        // Replaces the licence set by giveLicense with one that also supports auto-cut.
        setLicense(License(supportsVeSdk = true, supportsAutoCut = true))
        val koin = GlobalContext.get()
        val repository = koin.get<EffectsRepository>()
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = open(host, listOf(folder.photoClip("autocut.png", Color.CYAN)))
        val overlay = fragment.requireView().requireViewById<EditorOverlayView>(R.id.editorOverlayView)
        val binding = overlay.binding

        // A 20 s track without a cover, picked for the recommended sounds, plays under the 5 s video
        // from its start.
        val song = File(folder.root, "song.wav").apply { writeBytes(ByteArray(44)) }.toUri()
        ShadowMediaMetadataRetriever.addMetadata(
            DataSource.toDataSource(RuntimeEnvironment.getApplication(), song), MediaMetadataRetriever.METADATA_KEY_DURATION, "20000"
        )
        fragment.handleMusicTrack(TrackData(UUID.randomUUID(), "Song", song, toMs = 20_000, durationMs = 20_000))
        // Handling the track is asynchronous; it is done once the repository holds a music effect.
        waitFor { repository.musicEffects.isNotEmpty() }
        fun start() = (repository.musicEffects.single() as EditorMusicEffect).startOnSourceMs.toDouble()
        fun savedStart() = koin.get<EditorSessionHelper>().getMusicEffects().single().startOnSourceMs.toDouble()
        overlay.applyEffectsState(
            EditorViewModel.AppliedEffectsState(false, false, false, false, true, false, false, false, false, false, true, false)
        )
        binding.editorActionsView.binding.editorAutoCutBtn.performClick()
        // idleFor(500 ms) advances the looper clock as well as running tasks, so anything posted
        // with a delay inside that window also runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))

        // Adjusted to 4 s and saved: the music effect, in the session too, starts there.
        // The track view opens at the track's start.
        fun adjust(from: Double, to: Long) {
            // Opens the track view for the first entry in the music list, then checks that the
            // repository's start matches from within 5 ms. It scrolls the cut view to the new
            // position and checks that the start follows straight away.
            binding.editorAutoCutMusicListView.getChildAt(0).requireViewById<View>(R.id.adjustSoundBtn).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
            assertEquals(from, start(), 5.0)
            binding.autoCutTrackCutView.scrollToPosition(to)
            assertEquals(to.toDouble(), start(), 5.0)
        }
        adjust(0.0, 4_000)
        binding.editorAutoCutAdjustDoneBtn.performClick()
        // Done writes the start into the session: 4 000 ms, within 5 ms.
        assertEquals(4_000.0, savedStart(), 5.0)

        // Adjusted to 9 s and discarded: it starts at 4 s again.
        adjust(4_000.0, 9_000)
        // Cancel puts the repository's start back to the saved 4 000 ms and leaves the session
        // unchanged.
        binding.editorAutoCutAdjustCancelBtn.performClick()
        assertEquals(4_000.0, start(), 5.0)
        assertEquals(4_000.0, savedStart(), 5.0)

        // The list's sliders set the video's and the sound's volumes; cancelling brings both back.
        fun slide(seekBar: SeekBar, percent: Int) = shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, percent, true)
        fun soundVolume() = (repository.musicEffects.single() as EditorMusicEffect).volume
        assertEquals(100, binding.editorAutoCutSoundVolumeSeekBar.progress)
        assertTrue(binding.editorAutoCutSoundVolumeSeekBar.isEnabled)
        slide(binding.editorAutoCutOriginalVolumeSeekBar, 50)
        slide(binding.editorAutoCutSoundVolumeSeekBar, 30)
        // A slider percentage maps to a volume fraction: 50 gives 0.5 for the video and 30 gives
        // 0.3 for the sound.
        assertEquals(0.5f, repository.originalVideoVolume)
        assertEquals(0.3f, soundVolume())
        // Cancelling the music panel sets both volumes back to 1 and the original-volume slider
        // back to 100.
        binding.editorAutoCutMusicCancelBtn.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1f, repository.originalVideoVolume)
        assertEquals(1f, soundVolume())
        assertEquals(100, binding.editorAutoCutOriginalVolumeSeekBar.progress)
        host.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        koin.get<VideoPlayerProvider>().clear(true)
    }
}
