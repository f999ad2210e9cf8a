/*
 * Runs three V2 screens in turn against one editor session: preview, crop and audio adjust. The
 * session lives in Koin's TimelineManager and EffectsManager. The session is set up first: two
 * photo clips of 5000 ms each and a 6 s music track. Each screen is then opened in HostActivity
 * through replaceFragment. Each is closed through its own Back or Done, after which the test
 * checks that the fragment's tag is gone from the fragment manager. The steps share state through
 * the managers: crop changes effectsManager.aspectSettings, and adjust changes the track that is
 * read back from effectsManager.getEffects().
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.ParcelUuid
import android.os.SystemClock
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.core.ui.ext.replaceFragment
import com.fenriro.sdk.core.ui.widget.TrackCutView
import com.fenriro.sdk.photoClip
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.session.SerializableVideoPlaylist
import com.fenriro.sdk.veui.data.session.SerializableVideoSource
import com.fenriro.sdk.veui.data.session.emptySessionV2
import com.fenriro.sdk.veui.domain.EffectsManager
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.ui.editing.TimelineManager
import com.fenriro.sdk.waitForFrames
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** V2: preview plays the session and goes on, crop sets the session's aspect, adjust moves a track's start. */
@RunWith(RobolectricTestRunner::class)
class PlayerScreensV2Test {

    /**
     * Receives the preview's Next action. The `next` flag lets the test see that the click reached
     * the host.
     */
    class HostActivity : AppCompatActivity(), VideoPreviewV2Fragment.OnActionCallback {
        var next = false
        override fun onPreviewNext() {
            next = true
        }
    }

    /**
     * Holds the photo files and the empty track file, and is deleted after each test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun setUp() {
        // Sets the licence and the EGL constants before each test.
        giveLicenseAndEgl(License(supportsVeSdk = true))
    }

    @After
    fun tearDown() = releaseEditorPlayer()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) = waitForFrames(condition)

    /**
     * Replaces the content view with the fragment and idles so that the transaction commits and
     * the fragment's view exists before requireView.
     */
    private fun HostActivity.open(fragment: Fragment, tag: String): View {
        supportFragmentManager.replaceFragment(fragment, tag, android.R.id.content, true)
        idle()
        return fragment.requireView()
    }

    /** A slow horizontal drag. */
    private fun View.drag(fromX: Float, toX: Float) {
        // Ten moves, 100 ms apart, each covering a tenth of the distance. For example, a drag from
        // 800 to 400 passes 760, 720 and so on down to 400 over 1 s.
        val down = SystemClock.uptimeMillis()
        val y = height / 2f
        dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0))
        (1..10).forEach { step ->
            dispatchTouchEvent(MotionEvent.obtain(down, down + step * 100, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 10, y, 0))
        }
        // Held still before lifting, so that nothing flings.
        dispatchTouchEvent(MotionEvent.obtain(down, down + 1500, MotionEvent.ACTION_MOVE, toX, y, 0))
        // The lift comes 100 ms after the still move, at the same x.
        dispatchTouchEvent(MotionEvent.obtain(down, down + 1600, MotionEvent.ACTION_UP, toX, y, 0))
        idle()
    }

    /**
     * The test fails if it runs longer than 90 s.
     */
    @Test(timeout = 90_000)
    fun previewPlaysCropSetsTheAspectAdjustMovesTheTrackStart() {
        val koin = GlobalContext.get()
        val timelineManager = koin.get<TimelineManager>()
        val effectsManager = koin.get<EffectsManager>()
        // The editor's session: two videos and a 20 s track from 1 s for 6 s.
        val photos = listOf(folder.photoClip("first.png", Color.RED), folder.photoClip("second.png", Color.BLUE))
        // Each photo plays from 0 to 5000 ms with a duration of 5000, so the two together make 10
        // s.
        val sources = photos.map { SerializableVideoSource(it.sourceUri, 0, 5000, 5000, Rotation.ROTATION_0, VideoSourceType.GALLERY, false, Uri.EMPTY, true) }
        timelineManager.prepare(emptySessionV2.copy(playlist = SerializableVideoPlaylist(sources, emptyList())), Size(720, 1280), false, 0)
        // The session keeps no media type: the photos are told as such again.
        timelineManager.videoRecords.forEach { timelineManager.updateVideo(it.copy(mimeType = "image/png")) }
        // The track plays 6000 ms of a 20 s source, from source position 0, starting at 1000 ms on
        // the timeline. Its wave data is 200 samples cycling through 0, 0.1 and so on up to 0.9.
        val track = EditorMusicEffect(
            uuid = ParcelUuid(UUID.randomUUID()), sourceUri = Uri.fromFile(folder.newFile("track.wav")),
            effectDurationMs = 6000, startOnSourceMs = 0, startOnTimelineMs = 1000, volume = 1f, timelineIndex = 0,
            playUri = Uri.EMPTY, sourceDurationMs = 20_000, equalizerEffect = null, fadeEffect = FadeEffect.EMPTY,
            sourceTitle = "Track", normalSpeedEffectDurationMs = 6000,
            waveData = SoundRawData(20_000, List(200) { (it % 10) / 10f }), type = MusicEffectType.TRACK
        )
        // Idling afterwards lets the effects manager's posted updates land before any screen
        // opens.
        effectsManager.addVoiceOver(track)
        idle()
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()

        // Preview plays the session from its start, and Next goes on.
        val preview = host.open(VideoPreviewV2Fragment.newInstance(), VideoPreviewV2Fragment.TAG)
        val seekBar = preview.requireViewById<SeekBar>(R.id.playbackSeekbar)
        // Playback has started once the seek bar's progress leaves 0.
        waitFor { seekBar.progress > 0 }
        // The total shown is the two 5000 ms clips, 0:10.
        assertTrue(preview.requireViewById<TextView>(R.id.playbackTextView).text.endsWith("/ 0:10"))
        preview.requireViewById<View>(R.id.nextButton).performClick()
        assertTrue(host.next)
        preview.requireViewById<View>(R.id.backButton).performClick()
        idle()
        // Back removes the preview from the fragment manager.
        assertNull(host.supportFragmentManager.findFragmentByTag(VideoPreviewV2Fragment.TAG))

        // Crop of the second video: another aspect, Done, and the session has it.
        val before = effectsManager.aspectSettings
        // Opens the crop screen for the second clip, starting from the session's current aspect.
        val crop = host.open(CropVideoV2Fragment.newInstance(timelineManager.videoRecords[1].mediaId, before), CropVideoV2Fragment.TAG)
        val aspects = crop.requireViewById<RecyclerView>(R.id.aspectsRv)
        val adapter = aspects.adapter as AspectSettingsV2Adapter
        waitFor { adapter.itemCount > 1 }
        // Picks the first aspect in the list that differs from the current one, so that Done has a
        // change to write.
        val other = adapter.currentList.indexOfFirst { it.data != before }
        waitFor { aspects.findViewHolderForAdapterPosition(other) != null }
        aspects.findViewHolderForAdapterPosition(other)!!.itemView.performClick()
        waitFor { adapter.currentList[other].checked }
        crop.requireViewById<View>(R.id.doneView).performClick()
        idle()
        // Done writes the chosen aspect back into the effects manager.
        assertNotEquals(before, effectsManager.aspectSettings)
        assertNull(host.supportFragmentManager.findFragmentByTag(CropVideoV2Fragment.TAG))

        // Adjust: dragging the track cut view moves where the track starts; Done keeps it.
        val adjust = host.open(AdjustAudioV2Fragment.newInstance(track.uuid, true), AdjustAudioV2Fragment.TAG)
        val trackCut = adjust.requireViewById<TrackCutView>(R.id.trackCutView)
        // Drags leftward, from 80% to 40% of the view's width.
        trackCut.drag(trackCut.width * 0.8f, trackCut.width * 0.4f)
        val moved = effectsManager.getEffects().filterIsInstance<EditorMusicEffect>().single()
        // The drag shifts which part of the source plays, leaving the track's place on the
        // timeline unchanged. The asserted range allows for the exact pixel-to-millisecond scale.
        assertTrue(moved.startOnSourceMs in 2000..6000)
        assertEquals(track.startOnTimelineMs, moved.startOnTimelineMs)
        adjust.requireViewById<View>(R.id.doneView).performClick()
        idle()
        // Done keeps the effect exactly as the drag left it.
        assertEquals(moved, effectsManager.getEffects().filterIsInstance<EditorMusicEffect>().single())
    }
}
