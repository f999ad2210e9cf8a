/*
 * Checks that the Robolectric application starts a global Koin container and that every core
 * binding listed here can be built from it. Each koin.get call throws, and so fails the test, if a
 * binding or one of its dependencies is missing. A few results are also used or compared. Koin is
 * stopped after the test so that the next test's application can start it again.
 */
package com.fenriro.sdk.core.di

import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.StorageProviderFactory
import com.fenriro.sdk.core.data.UriHelper
import com.fenriro.sdk.core.domain.ActionHandler
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.core.render.TextRenderManager
import com.fenriro.sdk.core.render.text.TextStyles
import com.garnotia.MainApplication
import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The program starts Koin with the core module, and every core binding resolves. */
@RunWith(RobolectricTestRunner::class)
class CoreKoinModuleTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun everyCoreBindingResolves() {
        // Robolectric builds the application class named in the manifest. This check makes sure it
        // is the program's own application, whose startup supplies the container read on the next
        // line.
        assertTrue(RuntimeEnvironment.getApplication() is MainApplication)
        val koin = GlobalContext.get()

        koin.get<HardwareClassProvider>()
        // Calls the provider once, so a failure inside its size computation also fails the test.
        koin.get<MediaResolutionProvider>().provideOptimalEditorVideoSize()
        koin.get<MediaSizeResolver>()
        assertTrue(koin.get<AspectRatioProvider>().provide().aspect > 0.0)
        // Both types must resolve to the same object, so one instance is bound under both.
        assertSame(koin.get<DraftManager>(), koin.get<StorageProviderFactory>())
        koin.get<MusicDataExtractor>()
        koin.get<AudioTrackHolder>()
        koin.get<ConnectionManager>()
        koin.get<TextStyles>()
        koin.get<TextRenderManager>()
        koin.get<UriHelper>()
        koin.get<MediaFileNameHelper>()
        koin.get<ActionHandler>()
        // The two validators share one type and are told apart only by their qualifier names.
        koin.get<MediaDataGalleryValidator>(named("videoDataValidator"))
        koin.get<MediaDataGalleryValidator>(named("imageDataValidator"))
        koin.get<MediaDataGalleryValidationWrapper>()
    }
}
