package com.fenriro.sdk.veui.ui.blur

import android.net.Uri
import android.os.Looper
import android.util.Size
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.veui.data.session.SerializableVideoPlaylist
import com.fenriro.sdk.veui.data.session.SerializableVideoSource
import com.fenriro.sdk.veui.data.session.emptySessionV2
import com.fenriro.sdk.veui.domain.EffectError
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.editing.TimelineManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 16: a blur region added at the player's position, moved in time, refused too short, removed. */
@RunWith(RobolectricTestRunner::class)
class BlurEffectEditorViewModelTest {

    @Before
    fun giveLicense() {
        FenriroLicenseManager::class.java.getDeclaredField("license").apply { isAccessible = true }
            .set(FenriroLicenseManager, License(supportsVeSdk = true))
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun addsMovesAndRemovesABlurRegion() {
        val koin = GlobalContext.get()
        val source = SerializableVideoSource(
            Uri.parse("file:///videos/a.mp4"), 0, 8000, 8000, Rotation.ROTATION_0, VideoSourceType.GALLERY, false, Uri.EMPTY, true
        )
        koin.get<TimelineManager>().prepare(emptySessionV2.copy(playlist = SerializableVideoPlaylist(listOf(source), emptyList())), Size(720, 1280), false, 0)
        shadowOf(Looper.getMainLooper()).idle()
        val viewModel = koin.get<BlurEffectEditorViewModel>()
        fun regions() = viewModel.effectListData.value.orEmpty().filterIsInstance<ObjectEffect.BlurEffect>()

        viewModel.addBlurEffect(ObjectEffect.BlurEffect.ShapeType.Circle)
        val added = regions().single()
        assertEquals(ObjectEffect.BlurEffect.ShapeType.Circle, added.type)
        assertEquals(0L to 3000L, added.startOnTimelineMs to added.effectDurationMs)
        assertTrue(viewModel.containsChanges())

        viewModel.updateEffect(added.copy(startOnTimelineMs = 2000, effectDurationMs = 2500))
        assertEquals(2000L to 2500L, regions().single().let { it.startOnTimelineMs to it.effectDurationMs })
        // Shorter than the minimum: refused with an error, the region keeps its time.
        viewModel.updateEffect(regions().single().copy(effectDurationMs = 400))
        assertEquals(EffectError.InvalidDurationError, viewModel.effectError.value!!.contentIfNotHandled)
        assertEquals(2500L, regions().single().effectDurationMs)

        viewModel.selectEffect(regions().single())
        viewModel.deleteSelectedEffect()
        assertEquals(emptyList<ObjectEffect>(), regions())
        assertFalse(viewModel.containsChanges())
    }
}
