/*
 * Checks that the application Robolectric creates is the program's own, which starts Koin, and
 * then resolves each binding from the AR cloud, ve and playback modules through the global
 * context. A get with an unused result is still a check, because resolving throws when a binding
 * or one of its dependencies is missing. tearDown stops Koin, so the next test starts it anew.
 */
package com.fenriro.sdk.ve.data.di

import com.fenriro.sdk.arcloud.data.ArEffectsAssetsManager
import com.fenriro.sdk.arcloud.data.ArEffectsResourceManager
import com.fenriro.sdk.arcloud.data.AssetEffectsProvider
import com.fenriro.sdk.arcloud.data.ColorEffectRepository
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepository
import com.fenriro.sdk.arcloud.ext.ARCloudInternetAvailabilityInterceptor
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.data.ObjectToFileManager
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import com.fenriro.sdk.ve.data.autocut.AutoCutConfig
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesRepository
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.garnotia.MainApplication
import okhttp3.Interceptor
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The program starts Koin with the ve, AR cloud and playback modules, and every binding resolves. */
@RunWith(RobolectricTestRunner::class)
class VeKoinModuleTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun everyVeArCloudAndPlaybackBindingResolves() {
        // Checked first, since GlobalContext.get() throws if no application has started Koin.
        assertTrue(RuntimeEnvironment.getApplication() is MainApplication)
        val koin = GlobalContext.get()

        // ArCloudKoinModule
        assertTrue(
            koin.get<Interceptor>(named("internetAvailabilityInterceptor")) is ARCloudInternetAvailabilityInterceptor
        )
        // Each bare get fails the test if the type, or anything it needs, cannot be built.
        koin.get<ArEffectsResourceManager>()
        koin.get<ArEffectsAssetsManager>()
        koin.get<ColorEffectRepository>()
        koin.get<AssetEffectsProvider>()
        koin.get<ArEffectsRepository>()

        // VeKoinModule
        assertFalse(koin.get<AspectsProvider>().provide().allAspects.isEmpty())
        koin.get<ObjectToFileManager>()
        koin.get<IMaskRendererFactory>()
        koin.get<AutoCutConfig>()
        koin.get<AutoCutThemesRepository>()

        // PlaybackKoinModule
        koin.get<VideoDecoderFactory>()
        koin.get<VideoPlayerProvider>()
    }
}
