package com.fenriro.sdk.veui.ui.widget.timeline

import android.graphics.Bitmap
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.render.text.TextStyleGroup
import com.fenriro.sdk.core.ui.TextStyleType
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.EffectsManager
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.ObjectEffectEditorViewModel
import com.fenriro.sdk.veui.ui.blur.BlurEffectEditorFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Rules of the effect editors: an effect's time limits on the timeline, and the choice of a text's style. */
@RunWith(RobolectricTestRunner::class)
class TimelineEffectRulesTest {

    @Before
    fun setUp() = giveVideoEditorLicense()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test(timeout = 60_000)
    fun anEffectStaysInsideTheVideoAndNoShorterThanTheMinimum() {
        val videoRanges = prepareEightSecondTimeline()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = BlurEffectEditorFragment.newInstance(videoRanges, null)
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment, "BlurEditorFragment").commitNow()
        val timeline = fragment.requireView().requireViewById<TimelineContainerView>(R.id.timelineEffectEditorVideoTimelineView)
        fragment.requireView().requireViewById<RecyclerView>(R.id.timelineEffectEditorActionButtonsRecyclerView).tapAction("Square")
        fun times() = GlobalContext.get().get<EffectsManager>().getEffects(true).filterIsInstance<ObjectEffect.BlurEffect>().single()
            .let { it.startOnTimelineMs to it.effectDurationMs }
        val y = timeline.rowY(0)

        // Moved past the video's end, it ends with the video; moved before its start, it starts with it.
        timeline.drag(timeline.xOf(1500), y, timeline.xOf(9500))
        assertEquals(5000L to 3000L, times())
        timeline.drag(timeline.xOf(6500), y, timeline.xOf(100))
        assertEquals(0L to 3000L, times())
        // Its end goes no further than the video's end.
        timeline.drag(timeline.xOf(3000) - 2, y, timeline.width + 50f)
        assertEquals(0L to 8000L, times())
        // Its start stops the shortest duration (1 s) before its end.
        timeline.drag(2f, y, timeline.xOf(7800))
        assertEquals(7000L to 1000L, times())
    }

    @Test(timeout = 60_000)
    fun aTextTakesTheChosenStyleAndNoneBringsBackItsPlainLook() {
        prepareEightSecondTimeline()
        val koin = GlobalContext.get()
        val viewModel = koin.get<ObjectEffectEditorViewModel>()
        val plain = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
        fun text() = koin.get<EffectsManager>().getEffects(true).filterIsInstance<ObjectEffect.TextEffect>().single()

        // Without a selected text there is nothing to style.
        assertNull(viewModel.updateSelectedTextEffectWithTextStyle(202L))

        viewModel.putTextEffect(plain, TextOnVideoAppearanceParams("Hi", null, 0, 20f, intArrayOf(0, 2), 0, 0, 0, false, "", false, 303L), 1f)
        idle()
        koin.get<EffectsManager>().selectEffect(text())

        // The sheet opens on the text's own style, in its group, after None.
        viewModel.onOpenTextStyle()
        assertEquals(TextStyleGroup.GRADIENT, viewModel.textStyleGroupList.value!!.single { it.checked }.data)
        assertEquals(listOf(0L, 301L, 302L, 303L, 304L, 305L), viewModel.textStyleList.value!!.map { it.data.id })
        assertEquals(303L, viewModel.textStyleList.value!!.single { it.checked }.data.id)

        // Another group's style is checked alone, and the text takes it.
        viewModel.selectTextStyleGroup(TextStyleGroup.BASIC)
        val style = viewModel.textStyleList.value!!.first { it.data.id == 102L }
        viewModel.selectTextStyle(style)
        assertEquals(listOf(102L), viewModel.textStyleList.value!!.filter { it.checked }.map { it.data.id })
        viewModel.updateTextEffect(viewModel.updateSelectedTextEffectWithTextStyle(102L)!!)
        assertEquals(102L, text().appearanceParams.textStyleId)

        // A text opened plain gets its plain bitmap back with None.
        viewModel.updateTextEffect(text().copy(appearanceParams = text().appearanceParams.copy(textStyleId = TextStyleType.None.id), bitmap = plain))
        koin.get<EffectsManager>().selectEffect(text())
        viewModel.onOpenTextStyle()
        viewModel.selectTextStyle(CheckableData(TextStyleType.Style(201L, 0), false))
        viewModel.updateTextEffect(viewModel.updateSelectedTextEffectWithTextStyle(201L)!!)
        koin.get<EffectsManager>().selectEffect(text())
        val unstyled = viewModel.updateSelectedTextEffectWithTextStyle(TextStyleType.None.id)!!
        assertEquals(TextStyleType.None.id, unstyled.appearanceParams.textStyleId)
        assertSame(plain, unstyled.bitmap)
    }
}
