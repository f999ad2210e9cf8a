/*
 * Saves one text effect through ObjectEffectEditorViewModel on an eight-second timeline prepared
 * by shared helpers. It then opens ObjectEffectEditorFragment for that text and drags on the
 * fragment's timeline with the helpers xOf and rowY, reading the text back from EffectsManager
 * after each drag. Finally it presses Done and checks that the fragment is gone and the edited
 * times remain.
 */
package com.fenriro.sdk.veui.ui.`object`

import android.graphics.Bitmap
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.fenriro.sdk.core.ui.ext.replaceFragment
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.EffectsManager
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.ObjectEffectEditorViewModel
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView
import com.fenriro.sdk.veui.ui.widget.timeline.drag
import com.fenriro.sdk.veui.ui.widget.timeline.giveVideoEditorLicense
import com.fenriro.sdk.veui.ui.widget.timeline.idle
import com.fenriro.sdk.veui.ui.widget.timeline.prepareEightSecondTimeline
import com.fenriro.sdk.veui.ui.widget.timeline.rowY
import com.fenriro.sdk.veui.ui.widget.timeline.xOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Object effects: a text's time edited on the editor's timeline (moved, its start and end dragged), kept on Done. */
@RunWith(RobolectricTestRunner::class)
class ObjectEffectEditorFragmentTest {

    @Before
    fun setUp() = giveVideoEditorLicense()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test(timeout = 60_000)
    fun editsATextsTimeOnTheTimeline() {
        val videoRanges = prepareEightSecondTimeline()
        val koin = GlobalContext.get()
        // Reads the text again on every call, and single() requires that exactly one text effect
        // exists.
        fun text() = koin.get<EffectsManager>().getEffects(true).filterIsInstance<ObjectEffect.TextEffect>().single()
        koin.get<ObjectEffectEditorViewModel>().apply {
            val appearance = TextOnVideoAppearanceParams("Hi", null, 0, 20f, intArrayOf(0, 2), 0, 0, 0, false, "", false, 0L)
            putTextEffect(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), appearance, 1f)
            // Saving puts the text into EffectsManager before the editor opens, so text() can find
            // it.
            saveEffects()
        }
        idle()

        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val editor = ObjectEffectEditorFragment.newInstance(videoRanges, text(), ObjectEffect.TextEffect::class, false)
        host.supportFragmentManager.replaceFragment(editor, "ObjEffEditorFragment", android.R.id.content, true)
        idle()
        val timeline = editor.requireView().requireViewById<TimelineContainerView>(R.id.timelineEffectEditorVideoTimelineView)

        // A drag from inside the body at 1500 ms to 3500 ms moves the text by 2000 ms, giving a
        // start of 2000 ms with its length of 3000 ms unchanged.
        timeline.drag(timeline.xOf(1500), timeline.rowY(0), timeline.xOf(3500))
        assertEquals(2000L to 3000L, text().startOnTimelineMs to text().effectDurationMs)
        // Grabbing 2 px inside the start edge moves only the start, to 2600 ms, while the end
        // stays at 5000 ms, so the length becomes 5000 − 2600 = 2400 ms.
        timeline.drag(timeline.xOf(2000) + 2, timeline.rowY(0), timeline.xOf(2600) + 2)
        assertEquals(2600L to 2400L, text().startOnTimelineMs to text().effectDurationMs)
        // Its end, dragged before its start, stops at the shortest a text lasts (1 s).
        timeline.drag(timeline.xOf(5000) - 2, timeline.rowY(0), timeline.xOf(1000))
        assertEquals(2600L to 1000L, text().startOnTimelineMs to text().effectDurationMs)

        val playback = editor.requireView().requireViewById<LinearLayout>(R.id.playbackView)
        // The third child of the playback view closes the editor, and the edited times must
        // survive in EffectsManager.
        playback.getChildAt(2).performClick()
        idle()
        assertNull(host.supportFragmentManager.findFragmentByTag("ObjEffEditorFragment"))
        assertEquals(2600L to 1000L, text().startOnTimelineMs to text().effectDurationMs)
    }
}
