/*
 * Checks that the Koin graph resolves each editor binding asked for here, and that several
 * interfaces share one instance. The session helper also serves as SessionParamsProvider and as
 * the trimmer session provider's helper. The editor config also serves as
 * FeatureDurationConfigProvider. The media content loader also serves as the change listener, the
 * last-resource provider and the media data provider. The test reads GlobalContext without
 * starting Koin itself, so Koin must already be running when the test body starts. stopKoin after
 * each test ends that context.
 */
package com.fenriro.sdk.veui.di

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
import org.junit.After
import org.junit.runner.RunWith
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.RobolectricTestRunner
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.robolectric.RuntimeEnvironment

/** The program's Koin graph resolves every binding of the video editor's module. */
@RunWith(RobolectricTestRunner::class)
class VeUiSdkKoinModuleTest {

    @After
    fun tearDown() {
        // Ends the global Koin context so singletons resolved in this test do not carry into the
        // next one.
        stopKoin()
    }

    @Test
    fun everyEditorBindingResolves() {
        val koin = GlobalContext.get()
        val sessionHelper = koin.get<EditorSessionHelper>()
        // assertSame rather than equality: both keys must lead to the one EditorSessionHelper, so
        // state written through one interface is seen through the other.
        assertSame(sessionHelper, koin.get<SessionParamsProvider>())
        assertSame(koin.get<EditorConfig>(), koin.get<FeatureDurationConfigProvider>())
        // The named qualifiers pick between two DurationFormatter bindings. 65_500 ms is 65.5 s,
        // shown as 01:05, so the gallery format drops the part under a second instead of rounding
        // up.
        assertEquals("01:05", koin.get<DurationFormatter>(named("galleryDurationFormatter")).format(65_500))
        // The draft format adds milliseconds as three digits: 65_007 ms is 1 min, 5 s and 7 ms,
        // which gives 01:05:007.
        assertEquals("01:05:007", koin.get<DurationFormatter>(named("draftDurationFormatter")).format(65_007))
        // The ImageLoader definition takes a Context through parametersOf; the application object
        // serves here.
        koin.get<ImageLoader> { parametersOf(RuntimeEnvironment.getApplication()) }
        // The bare get calls assert nothing further: each passes as long as the definition and
        // everything it depends on can be built without throwing.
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
        // One loader instance backs three more interfaces, and each lookup must return that same
        // object.
        assertSame(mediaLoader, koin.get<MediaContentChangeListener>())
        assertSame(mediaLoader, koin.get<LastMediaResourceProvider>())
        assertSame(mediaLoader, koin.get<SimpleMediaDataProvider>())
        koin.get<ColorGenerator>()
        koin.get<SessionSerializer>()
        // The trimmer's session provider must hold the very helper the editor uses, not a separate
        // one.
        assertSame(sessionHelper, koin.get<VideoTrimmerSessionProvider>().sessionHelper)
        koin.get<ThumbCollectorsCache>()
        koin.get<TrimmerActionsProvider>()
        koin.get<InternalSdkAnalytics.InternalAnalyticsReporter>()
        koin.get<IBlur>()
    }
}
