package com.fenriro.sdk.veui.ui

import android.graphics.Bitmap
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
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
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

/** Object effects: a text placed on the timeline has its time edited; too short is refused; discard drops it. */
@RunWith(RobolectricTestRunner::class)
class ObjectEffectEditorViewModelTest {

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
    fun editsATextsTimeOnTheTimeline() {
        val koin = GlobalContext.get()
        val source = SerializableVideoSource(
            Uri.parse("file:///videos/a.mp4"), 0, 8000, 8000, Rotation.ROTATION_0, VideoSourceType.GALLERY, false, Uri.EMPTY, true
        )
        koin.get<TimelineManager>().prepare(emptySessionV2.copy(playlist = SerializableVideoPlaylist(listOf(source), emptyList())), Size(720, 1280), false, 0)
        shadowOf(Looper.getMainLooper()).idle()
        val viewModel = koin.get<ObjectEffectEditorViewModel>()
        val texts = viewModel.getEffectListDataForType(ObjectEffect.TextEffect::class.java)
        texts.observeForever { }
        fun text() = texts.value.orEmpty().single() as ObjectEffect.TextEffect

        val appearance = TextOnVideoAppearanceParams("Hi", null, 0, 20f, intArrayOf(0, 2), 0, 0, 0, false, "", false, 0L)
        viewModel.putTextEffect(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), appearance, 1f)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0L to 3000L, text().startOnTimelineMs to text().effectDurationMs)
        assertTrue(viewModel.containsChanges())

        viewModel.updateEffect(text().copy(startOnTimelineMs = 4000, effectDurationMs = 2000))
        assertEquals(4000L to 2000L, text().startOnTimelineMs to text().effectDurationMs)
        viewModel.updateEffect(text().copy(effectDurationMs = 300))
        assertEquals(EffectError.InvalidDurationError, viewModel.effectError.value!!.contentIfNotHandled)
        assertEquals(2000L, text().effectDurationMs)

        viewModel.discardChanges()
        assertEquals(emptyList<ObjectEffect>(), texts.value)
        assertFalse(viewModel.containsChanges())
    }
}
