package com.fenriro.sdk.veui.di

import android.graphics.Bitmap
import android.graphics.Color
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.EditorMediaContentLoader
import com.fenriro.sdk.core.data.LastMediaResourceProvider
import com.fenriro.sdk.core.data.MediaContentChangeListener
import com.fenriro.sdk.core.data.MusicPlaybackParams
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.autocut.FeatureDurationConfigProvider
import com.fenriro.sdk.core.data.session.SessionParamsProvider
import com.fenriro.sdk.core.data.session.SessionSerializer
import com.fenriro.sdk.core.domain.ImageConverter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.media.gallery.SimpleMediaDataProvider
import com.fenriro.sdk.core.ui.widget.blur.IBlur
import com.fenriro.sdk.ve.analytics.EditorInternalAnalyticsEvent
import com.fenriro.sdk.ve.analytics.FlowInternalAnalyticsEvent
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.ColorGenerator
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.RepeatedAudioMaker
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import com.fenriro.sdk.veui.ui.editing.ExportHelper
import com.fenriro.sdk.veui.ui.editing.ThumbsHelper
import com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper
import com.fenriro.sdk.veui.ui.trimmer.TrimmerActionsProvider
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.LinkedBlockingQueue

/** The program's Koin graph resolves every binding of the video editor's module. */
@RunWith(RobolectricTestRunner::class)
class VeUiSdkKoinModuleTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun everyEditorBindingResolves() {
        val koin = GlobalContext.get()
        val sessionHelper = koin.get<EditorSessionHelper>()
        assertSame(sessionHelper, koin.get<SessionParamsProvider>())
        assertSame(koin.get<EditorConfig>(), koin.get<FeatureDurationConfigProvider>())
        assertEquals("01:05", koin.get<DurationFormatter>(named("galleryDurationFormatter")).format(65_500))
        assertEquals("01:05:007", koin.get<DurationFormatter>(named("draftDurationFormatter")).format(65_007))
        koin.get<ImageLoader> { parametersOf(RuntimeEnvironment.getApplication()) }
        koin.get<StickerLoader>()
        koin.get<ImageConverter>()
        koin.get<MusicPlaybackParams>()
        koin.get<TrackDataValidator>()
        koin.get<RepeatedAudioMaker>()
        koin.get<EffectsRepository>()
        koin.get<ExportParamsHolder>()
        koin.get<AdvancedAudioVolumeParamsProvider>()
        koin.get<AutoCutMusicHelper>()
        koin.get<VideoPlayerStateHelper>()
        koin.get<ThumbsHelper>()
        koin.get<ExportHelper>()
        val mediaLoader = koin.get<EditorMediaContentLoader>()
        assertSame(mediaLoader, koin.get<MediaContentChangeListener>())
        assertSame(mediaLoader, koin.get<LastMediaResourceProvider>())
        assertSame(mediaLoader, koin.get<SimpleMediaDataProvider>())
        koin.get<ColorGenerator>()
        koin.get<SessionSerializer>()
        assertSame(sessionHelper, koin.get<VideoTrimmerSessionProvider>().sessionHelper)
        koin.get<ThumbCollectorsCache>()
        koin.get<TrimmerActionsProvider>()
    }

    /** Job 24: the editor's reporter hands its events to the dispatcher the host binds, as JSON. */
    @Test
    fun editorEventsReachTheHostReceiver() {
        val events = LinkedBlockingQueue<String>()
        loadKoinModules(module { single { ExternalSdkAnalyticsDispatcher { events += it } } })
        val reporter = GlobalContext.get().get<InternalSdkAnalytics.InternalAnalyticsReporter>()
        reporter.report(FlowInternalAnalyticsEvent.VideoEditorOpened(EntryPoint.TRIMMER))
        reporter.report(EditorInternalAnalyticsEvent.ExportFinished(true))
        reporter.report(object : com.fenriro.sdk.core.analytics.InternalAnalyticsEvent {})
        val opened = JSONObject(events.poll())
        assertEquals("present", opened.getString("event"))
        assertEquals("TRIMMER", opened.getString("entry_point"))
        val exported = JSONObject(events.poll())
        assertEquals("export", exported.getString("event"))
        assertTrue(exported.getBoolean("export_success"))
        assertEquals(null, events.poll())
    }

    /** The bound blur turns a sharp edge into a ramp and keeps a flat area as it is. */
    @Test
    fun boundBlurSmoothsEdgesAndKeepsFlatAreas() {
        val blur = GlobalContext.get().get<IBlur>()
        val edge = Bitmap.createBitmap(20, 4, Bitmap.Config.ARGB_8888)
        for (x in 0 until 20) for (y in 0 until 4) edge.setPixel(x, y, if (x < 10) Color.BLACK else Color.WHITE)
        val out = Bitmap.createBitmap(20, 4, Bitmap.Config.ARGB_8888)
        blur.prepare(edge, 3f)
        blur.blur(edge, out)
        val row = (0 until 20).map { Color.red(out.getPixel(it, 2)) }
        assertEquals(0, row[0])
        assertEquals(255, row[19])
        assertTrue(row.subList(6, 14).zipWithNext().all { (a, b) -> a < b })

        val flat = Bitmap.createBitmap(20, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }
        blur.blur(flat, out)
        assertTrue((0 until 20).all { x -> (0 until 4).all { y -> out.getPixel(x, y) == 0xFF3366CC.toInt() } })
        blur.release()
    }
}
