/*
 * Drives the V2 speed and effects bottom sheets inside a Robolectric host activity and checks what
 * each sheet hands back. The speed sheet is checked through its done callback, both before and
 * after a list item is checked. The effects sheet reports through an ActionCallback that writes
 * each call into `calls` as a short string, so each scenario asserts the exact order of select,
 * apply, discard and apply-to-all calls. Each sheet is shown with showNow before its view is read.
 * Its callback and bundle are given after it is shown, and the main looper is idled after each
 * click so that posted work has run before the asserts.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.effects.CheckableEffect
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.effects.ve.VideoEffectProvider
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.setLicense
import com.fenriro.sdk.ve.effects.CheckableEffectsBundle
import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.veui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Rules of the V2 editor's sheets: speed hands on the checked time effect; effects apply, discard or apply to all. */
@RunWith(RobolectricTestRunner::class)
class EditorV2SheetsTest {

    private val hostActivity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }
    /**
     * Call log shared by the callback below. Each entry is a verb followed by the effect title,
     * for example "apply Glitch".
     */
    private val calls = mutableListOf<String>()

    /**
     * Only the four effect actions are recorded. The download callbacks do nothing.
     */
    private val callback = object : EffectsV2BottomSheet.ActionCallback {
        override fun onEffectSelected(effect: Effect, initialEffect: TimedEffect?) { calls += "select ${effect.title}" }
        override fun onApplyEffect(effect: Effect, initialEffect: TimedEffect?) { calls += "apply ${effect.title}" }
        override fun onDiscardEffect(initialEffect: TimedEffect?) { calls += "discard" }
        override fun onApplyToAll(effect: Effect) { calls += "all ${effect.title}" }
        override fun onStartDownloading(checkableEffect: CheckableEffect, position: Int) = Unit
        override fun onCancelDownloading(checkableEffect: CheckableEffect) = Unit
    }

    /**
     * Runs before each test and grants the licence with the post-processing effect ids 201 and
     * 202.
     */
    @Before
    fun giveLicense() = setLicense(License(supportsVeSdk = true, postProcessingEffects = setOf(201L, 202L)))

    /**
     * Stops the global Koin context after each test, so that no Koin state carries over into the
     * next test.
     */
    @After
    fun tearDown() = stopKoin()

    /**
     * Runs every task queued on the paused main looper up to now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The list lays out and diffs its items asynchronously, so the item at the position may not
     * exist yet. This retries up to 100 times, idling and then sleeping 20 ms each round (about 2
     * s at most). It clicks on the first round that finds a holder, idles and returns.
     */
    private fun RecyclerView.click(position: Int) {
        repeat(100) {
            idle()
            findViewHolderForAdapterPosition(position)?.let { it.itemView.performClick(); idle(); return }
            Thread.sleep(20)
        }
        // Reached only when no holder appeared in all 100 rounds.
        throw AssertionError("no item at $position")
    }

    private fun View.tap(id: Int) { requireViewById<View>(id).performClick(); idle() }

    @Test
    fun speedSheetHandsOnTheCheckedTimeEffect() {
        var chosen: Effect? = null
        // showNow commits the dialog transaction at once, so requireView works right after it.
        val sheet = SpeedV2BottomSheet.newInstance(800).apply {
            showNow(hostActivity.supportFragmentManager, "SpeedV2BottomSheet")
            setSupportedEffects(VideoEffectsHelper.takeAvailableSpeedEffects(hostActivity))
            setDoneCallback { chosen = it }
        }
        val view = sheet.requireView()
        view.tap(R.id.doneView)
        // Done with no item checked must not call the done callback.
        assertNull("nothing checked yet", chosen)

        // Checks the second item of the speed list. The test expects that item to be the effect
        // with typeId 2002, whose URI and provider id are both "rapid".
        view.requireViewById<RecyclerView>(R.id.effectsRv).click(1)
        view.tap(R.id.doneView)
        assertEquals(2002, chosen!!.typeId)
        assertEquals(Uri.parse("rapid"), chosen!!.effectUri)
        assertEquals("rapid", (chosen!!.provider as VideoEffectProvider<*>).id)
        // Done with an item checked also dismisses the sheet.
        assertFalse(sheet.isAdded)
    }

    /**
     * Builds two effects, "None" and "Glitch", both with type 2001 and the URI "effects/<title>".
     * Only the item whose index equals `checked` is checked, so bundle(1) checks Glitch and
     * bundle(null) checks neither.
     */
    private fun bundle(checked: Int?) = CheckableEffectsBundle(
        listOf("None", "Glitch").mapIndexed { index, title ->
            CheckableEffect(Effect(title, 2001, Uri.parse("effects/$title")), index == checked, false)
        },
        "Effects", null
    )

    @Test
    fun effectsSheetAppliesDiscardsOrAppliesToAll() {
        val sheet = EffectsV2BottomSheet.newInstance(800, "Effects").apply {
            showNow(hostActivity.supportFragmentManager, "EffectsV2BottomSheet")
            callback = this@EditorV2SheetsTest.callback
            handleEffectsBundle(bundle(null))
        }
        val view = sheet.requireView()
        view.requireViewById<RecyclerView>(R.id.effectsRv).click(1)
        // The editor answers a selection with a new bundle; its list is diffed off the main thread.
        sheet.handleEffectsBundle(bundle(1))
        // Twenty rounds of idling plus a 10 ms sleep, about 200 ms in total. This lets the
        // background diff post its result before Done is tapped.
        repeat(20) { idle(); Thread.sleep(10) }
        view.tap(R.id.doneView)
        // Exactly two calls: the click reports the selection, and Done applies the same effect.
        assertEquals(listOf("select Glitch", "apply Glitch"), calls)
        assertFalse(sheet.isAdded)

        calls.clear()
        // A second sheet opens with Glitch already checked, and Cancel reports only a discard,
        // with no apply.
        val cancelled = EffectsV2BottomSheet.newInstance(800, "Effects").apply {
            showNow(hostActivity.supportFragmentManager, "EffectsV2BottomSheet")
            callback = this@EditorV2SheetsTest.callback
            handleEffectsBundle(bundle(1))
        }
        cancelled.requireView().tap(R.id.cancelView)
        assertEquals(listOf("discard"), calls)

        calls.clear()
        // With supportApplyAll the left button becomes "apply to all". Its click passes the
        // checked effect to onApplyToAll and dismisses the sheet.
        val transitions = EffectsV2BottomSheet.newInstance(800, "Transitions", supportApplyAll = true).apply {
            showNow(hostActivity.supportFragmentManager, "EffectsV2BottomSheet")
            callback = this@EditorV2SheetsTest.callback
            handleEffectsBundle(bundle(1))
        }
        val left = transitions.requireView().requireViewById<TextView>(R.id.cancelView)
        assertEquals(hostActivity.getString(R.string.apply_to_all), left.text.toString())
        left.performClick()
        idle()
        assertEquals(listOf("all Glitch"), calls)
        assertFalse(transitions.isAdded)
    }
}
