package com.fenriro.sdk.veui.ui.widget

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.effects.CheckableArEffect
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Rules of the overlay's fades: what holds while a panel opens or closes, and once it has. */
@RunWith(RobolectricTestRunner::class)
class EditorOverlayAnimationRulesTest {

    /** The Application started Koin for this test. */
    @After
    fun tearDown() = stopKoin()

    private fun finishFades() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    @Test(timeout = 60_000)
    fun aPanelBlocksNavigationUntilItHasOpenedAndTheLutFollowsTheCheckedFilter() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val overlay = EditorOverlayView(activity)
        activity.setContentView(overlay)
        val binding = overlay.binding
        val panel = binding.editorVisualAndTimeEffectsParentView

        // Opening: the panel shows at once, the actions and the navigation wait for the fade.
        binding.editorActionsView.binding.editorVisualEffectsBtn.performClick()
        assertEquals(View.VISIBLE, panel.visibility)
        assertTrue(overlay.isAnimationInProgress)
        assertFalse(binding.editorBackView.isClickable)
        assertEquals(View.VISIBLE, binding.editorActionsScrollView.visibility)
        finishFades()
        assertFalse(overlay.isAnimationInProgress)
        assertTrue(binding.editorBackView.isClickable)
        assertEquals(View.INVISIBLE, binding.editorActionsScrollView.visibility)

        // Closing: the panel stays until its fade ends, the actions are back at once.
        binding.editorEffectsDoneBtn.performClick()
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(View.VISIBLE, binding.editorActionsScrollView.visibility)
        finishFades()
        assertEquals(View.INVISIBLE, panel.visibility)
        assertFalse(overlay.isAnimationInProgress)

        // A filter without a LUT file has no intensity to set.
        overlay.setColorEffects(listOf(CheckableArEffect(ArEffect(1, "None", "", null, null, true, 0), true, false)))
        finishFades()
        assertFalse(binding.editorLutIntensitySeekBar.isEnabled)
        overlay.setColorEffects(listOf(CheckableArEffect(ArEffect(2, "Warm", "/lut.png", null, null, true, 0), true, false)))
        finishFades()
        assertTrue(binding.editorLutIntensitySeekBar.isEnabled)
    }
}
