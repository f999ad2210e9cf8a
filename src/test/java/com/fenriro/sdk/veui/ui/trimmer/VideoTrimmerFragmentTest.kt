/*
 * Builds the trimmer fragment over two gallery videos and drives its thumbnails, range slider,
 * aspect list and transition list, then taps Next. Each video is an empty file that Robolectric's
 * media shadow describes as 5000 ms long, with frames of one solid colour, so a frame's colour
 * shows which video the strip is showing. The EditorSessionHelper from Koin serves both ends: its
 * movies storage is given free space first, and after Next it holds the last trimmer session, the
 * aspect and the transitions. The host records the ranges it is asked to open.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.session.SessionType
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.setLicense
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.waitFor
import com.google.android.material.slider.RangeSlider
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.util.DataSource

/** The trimmer over two given videos, as the program's Koin graph makes it. */
@RunWith(RobolectricTestRunner::class)
class VideoTrimmerFragmentTest {

    class HostActivity : AppCompatActivity(), VideoTrimmerFragment.ActionCallback {
        /**
         * Null until the fragment asks to open the editor.
         */
        var opened: List<VideoRecordRange>? = null
        override fun onTrimmerReady() = Unit
        override fun onTrimmerBack() = Unit
        override fun onTrimmerOpenEditor(videoRanges: List<VideoRecordRange>, trackData: TrackData?) {
            opened = videoRanges
        }
        override fun onGalleryPermissionsRequest() = Unit
    }

    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun giveLicense() = setLicense(License(supportsVeSdk = true))

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * With firstFrameMs 0 the frames sit at 0, 1250, 2500 and 3750 ms, four in all; with 1250 they
     * sit only at 1250, 2500 and 3750.
     */
    private fun video(name: String, color: Int, firstFrameMs: Long = 0L): VideoRecordRange {
        val uri = Uri.fromFile(folder.newFile(name))
        val source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri)
        // The duration is given as the string "5000", matching durationMs below.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000")
        for (timeMs in firstFrameMs until 5000L step 1250L) {
            // addFrame takes microseconds, so 1250 ms becomes 1250000.
            ShadowMediaMetadataRetriever.addFrame(source, timeMs * 1000, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(color) })
        }
        return VideoRecordRange(durationMs = 5000, speed = 1f, sourceUri = uri, type = VideoSourceType.GALLERY)
    }

    /**
     * Waits until the holder for the position is bound, then clicks the item itself if it is a
     * LinearLayout, or else its thumbImageView. Idling afterwards runs the work the click posts.
     */
    private fun RecyclerView.click(position: Int) {
        waitFor { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.let { (it as? LinearLayout)?.performClick() ?: it.requireViewById<View>(R.id.thumbImageView).performClick() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test(timeout = 60_000)
    fun showsThumbnailsTrimsChangesAspectAndTransitionAndGoesOn() {
        val sessionHelper = GlobalContext.get().get<EditorSessionHelper>()
        // Registers block counts for the movies storage so that it reports free space when Next
        // checks it.
        ShadowStatFs.registerStats(sessionHelper.getMoviesStorage(), 1_000_000, 1_000_000, 1_000_000)
        val videos = listOf(video("first.mp4", Color.RED), video("second.mp4", Color.BLUE, firstFrameMs = 1250L))
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = VideoTrimmerFragment.newInstance(VideoRangeList(videos), null, false, null, false)
        // commitNow builds the view at once, so requireView works on the next line.
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment, "VideoTrimmerFragment").commitNow()
        val view = fragment.requireView()

        // Both videos as thumbnails, and the frames of the selected (first) one.
        val thumbs = view.requireViewById<RecyclerView>(R.id.trimmerThumbsRecyclerView)
        assertEquals(2, thumbs.adapter!!.itemCount)
        val frames = view.requireViewById<LinearLayout>(R.id.trimmerFramesView)
        fun frameColor(index: Int) = ((frames.getChildAt(index) as ImageView).drawable as android.graphics.drawable.BitmapDrawable).bitmap.getPixel(0, 0)
        // The strip has four frame places for the five-second video.
        waitFor { frames.childCount == 4 }
        assertEquals(Color.RED, frameColor(0))
        // The second video has no frame at its start: its frames still fill all their places.
        thumbs.click(1)
        // The last place shows blue even though the second video has no frame at 0 ms.
        waitFor { frames.childCount == 4 && frameColor(3) == Color.BLUE }
        thumbs.click(0)
        // Selecting the first video again brings back its red frames.
        waitFor { frameColor(0) == Color.RED }

        // Trims the first video to 1 s..4 s.
        view.requireViewById<RangeSlider>(R.id.trimmerRangeSlider).values = listOf(1000f, 4000f)
        // Applies the slider's 1000..4000 to the selected video, the first one.
        fragment.trimSelected()

        // Another aspect (the second offered) and a transition after the first video.
        view.requireViewById<RecyclerView>(R.id.trimmerAspectsRecyclerView).click(1)
        val transitions = view.requireViewById<RecyclerView>(R.id.trimmerTransitionsRecyclerView)
        // Position 1 is a transition after the first video.
        transitions.click(1)

        view.requireViewById<View>(R.id.trimmerNextButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val opened = host.opened!!
        // The first video is trimmed to 1000..4000, and the second keeps all of 0..5000.
        assertEquals(listOf(1000L to 4000L, 0L to 5000L), opened.map { it.playFromMs to it.playToMs })
        val session = sessionHelper.getLastTrimmerSession()!!
        assertEquals(SessionType.TRIMMER, session.type)
        // The saved records last 4000 - 1000 = 3000 ms and 5000 - 0 = 5000 ms.
        assertEquals(listOf(3000L, 5000L), session.videoRecords.map { it.playToMs - it.playFromMs })
        // 4:5 is the second aspect offered, the one picked above.
        assertEquals(EditorAspectSettings._4_5, sessionHelper.getAspectSettings())
        val transitionName = sessionHelper.getTrimmerTransitions().single()
        // The only transition has a name other than the empty one; that name is also the failure
        // message.
        assertTrue(transitionName, transitionName.isNotEmpty() && transitionName != "EmptyTransitionDrawable")
    }
}
