package com.fenriro.sdk.veui.ui.blur

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.EffectsManager
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView
import com.fenriro.sdk.veui.ui.widget.timeline.drag
import com.fenriro.sdk.veui.ui.widget.timeline.giveVideoEditorLicense
import com.fenriro.sdk.veui.ui.widget.timeline.idle
import com.fenriro.sdk.veui.ui.widget.timeline.prepareEightSecondTimeline
import com.fenriro.sdk.veui.ui.widget.timeline.rowY
import com.fenriro.sdk.veui.ui.widget.timeline.tapAction
import com.fenriro.sdk.veui.ui.widget.timeline.xOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 16: a blur region added at the player's position, its end dragged later on the timeline, then removed. */
@RunWith(RobolectricTestRunner::class)
class BlurEffectEditorFragmentTest {

    @Before
    fun setUp() = giveVideoEditorLicense()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test(timeout = 60_000)
    fun addsMovesAndRemovesABlurRegion() {
        val videoRanges = prepareEightSecondTimeline()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = BlurEffectEditorFragment.newInstance(videoRanges, null)
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment, "BlurEditorFragment").commitNow()
        val view = fragment.requireView()
        val actions = view.requireViewById<RecyclerView>(R.id.timelineEffectEditorActionButtonsRecyclerView)
        val timeline = view.requireViewById<TimelineContainerView>(R.id.timelineEffectEditorVideoTimelineView)
        fun regions() = GlobalContext.get().get<EffectsManager>().getEffects(true).filterIsInstance<ObjectEffect.BlurEffect>()

        actions.tapAction("Circle")
        assertEquals(ObjectEffect.BlurEffect.ShapeType.Circle, regions().single().type)
        assertEquals(0L to 3000L, regions().single().let { it.startOnTimelineMs to it.effectDurationMs })

        // Its end dragged from 3 s to 5 s.
        timeline.drag(timeline.xOf(3000) - 2, timeline.rowY(0), timeline.xOf(5000) - 2)
        assertEquals(0L to 5000L, regions().single().let { it.startOnTimelineMs to it.effectDurationMs })

        actions.tapAction("Delete")
        assertEquals(emptyList<ObjectEffect.BlurEffect>(), regions())
        idle()
    }
}
