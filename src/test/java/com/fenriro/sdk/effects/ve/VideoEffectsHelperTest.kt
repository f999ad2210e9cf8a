package com.fenriro.sdk.effects.ve

import android.graphics.Bitmap
import android.util.Size
import com.fenriro.sdk.effects.ve.lut.LUTDrawable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The visual effects, transitions and LUT colour filters the editor and AutoCut offer. */
@RunWith(RobolectricTestRunner::class)
class VideoEffectsHelperTest {

    @get:Rule
    val folder = TemporaryFolder()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun offersVisualEffectsTransitionsAndLutFilters() {
        val context = RuntimeEnvironment.getApplication()

        // As AutoCut asks for them: every visual effect and transition, each named and creatable.
        val visual = VideoEffectsHelper.takeAllFxEffectsAutoCut(context)
        val transitions = VideoEffectsHelper.takeAllTransitionEffectsAutoCut(context)
        assertTrue(visual.map { it.id }.containsAll(listOf("acid_whip", "vhs", "film", "mirror")))
        assertTrue(transitions.map { it.id }.containsAll(listOf("fade", "blink", "intoDark")))
        visual.forEach {
            assertTrue(it.id, it.nameRes != R.string.editor_effect_empty_name)
            assertTrue(it.id, it.clazz.isInstance(it.provide()))
        }
        transitions.forEach { assertTrue(it.id, it.clazz.isInstance(it.provide())) }

        // As the editor asks for transitions: the ten of the transitions sheet.
        assertEquals(
            listOf(
                "whip_up", "whip_down", "whip_left", "whip_right", "scroll_up", "scroll_down",
                "scroll_left", "scroll_right", "spin", "fade"
            ),
            VideoEffectsHelper.takeAvailableTransitionEffects(context).map { it.id }
        )

        // A LUT colour filter from its lookup image, as the editor restores one.
        val lut = folder.newFile("Warm.png")
        lut.outputStream().use {
            Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val filter = VideoEffectsHelper.createLutEffect(lut.path, Size(720, 1280))
        assertTrue(filter is LUTDrawable)
        assertEquals(lut.path, filter.cacheKey)
    }
}
