package com.fenriro.sdk.veui.ui.widget

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ui.widget.TrackCutView
import com.fenriro.sdk.ve.data.autocut.AutoCutTrack
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.autocut.AutoCutDownloadState
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackState
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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

    @Test(timeout = 60_000)
    fun theAutoCutMusicPanelOpensOverTheActionsAndAnAdjustedTrackScrollsOnceLaidOut() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val overlay = EditorOverlayView(activity)
        activity.setContentView(overlay)
        val binding = overlay.binding
        val music = binding.editorAutoCutMusicParentView
        val adjust = binding.editorAutoCutAdjustParentView
        val track = AutoCutTrack("1", "Song", null, "Band", null, null, 0L, 20_000L, 20_000L, true)
        overlay.setAutoCutTracks(listOf(AutoCutTrackState(AutoCutDownloadState.Done, true, track)))
        overlay.applyEffectsState(
            EditorViewModel.AppliedEffectsState(false, false, false, false, false, false, false, false, false, false, true, false)
        )

        // With AutoCut applied its button opens the music list; navigation waits for the fade.
        binding.editorActionsView.binding.editorAutoCutBtn.performClick()
        assertEquals(View.VISIBLE, music.visibility)
        assertFalse(binding.editorBackView.isClickable)
        finishFades()
        assertTrue(binding.editorBackView.isClickable)
        assertEquals(View.INVISIBLE, binding.editorActionsScrollView.visibility)

        // Adjusting the track opens it over the list, which goes once it has opened; the start
        // the editor gives is scrolled to after the track view is laid out.
        var selectedMs: Long? = null
        binding.autoCutTrackCutView.setTimeChangeListener(object : TrackCutView.OnTimeChangeListener {
            override fun onTimelineScrolled(timeMs: Long) = Unit
            override fun onTimeSelected(positionMs: Long, rangeMs: Long, fromUser: Boolean) {
                selectedMs = positionMs
            }
        })
        overlay.setAdjustTrackDurations(EditorViewModel.AdjustTrackDurations(20_000L, 5_000L))
        binding.editorAutoCutMusicListView.getChildAt(0).requireViewById<View>(R.id.adjustSoundBtn).performClick()
        overlay.setAdjustTrackData(EditorViewModel.AdjustTrackData(8_000L))
        assertEquals(View.VISIBLE, adjust.visibility)
        assertNull(selectedMs)
        finishFades()
        assertEquals(8_000.0, selectedMs!!.toDouble(), 5.0)
        assertEquals(View.INVISIBLE, music.visibility)

        // Back: the track goes and the list returns; back again closes it and the actions return.
        overlay.reset()
        finishFades()
        assertEquals(View.INVISIBLE, adjust.visibility)
        assertEquals(View.VISIBLE, music.visibility)
        overlay.reset()
        finishFades()
        assertEquals(View.INVISIBLE, music.visibility)
        assertEquals(View.VISIBLE, binding.editorActionsScrollView.visibility)
        assertTrue(overlay.isNormalState)
    }
}
