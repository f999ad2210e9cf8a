/*
 * Builds a Koin module of singletons for AR effect playback, its utility manager, a theme provider
 * and values read from the license. The effect player provider and the utility manager both read
 * the hardware class and the licenseSupportsFaceAR flag. When both allow face AR, the full player
 * is built and given the factory-made utility manager. Otherwise the simple player and an
 * EmptyUtilityManager are used.
 */
package com.fenriro.sdk.effectplayer.adapter

import android.content.Context
import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.EditorUtilityManager
import com.fenriro.sdk.core.EmptyUtilityManager
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.SimpleEffectPlayerManager
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.effects.ThemeProvider
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.supportsFaceAR
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

class FenriroEffectPlayerKoinModule {

    /**
     * Koin creates each single only when it is first requested, so providers can resolve qualified
     * values declared further down in this block.
     */
    val module: Module = module {
        // The same device-and-license check gates EditorUtilityManager below. Keep both in step so
        // this provider receives the manager from FenriroClassFactory rather than
        // EmptyUtilityManager.
        single<AREffectPlayerProvider>() {
            val hc = get<HardwareClassProvider>().provideHardwareClass()
            val licenseSupportsFaceAR = get<Boolean>(named("licenseSupportsFaceAR"))
            if (hc.supportsFaceAR && licenseSupportsFaceAR) { // Face AR needs both device and license support
                FenriroAREffectPlayerProvider(
                    get<MediaSizeResolver>(),
                    get<MediaResolutionProvider>(),
                    get<AspectRatioProvider>(),
                    get<Int>(named("maxFacesSupported")),
                    get<EditorUtilityManager>()
                )
            } else {
                // The fallback takes no face limit and no utility manager.
                SimpleEffectPlayerManager(
                    get<MediaSizeResolver>(),
                    get<MediaResolutionProvider>(),
                    get<AspectRatioProvider>()
                )
            }
        }

        // These two defaults (no extraction, no paths) are passed to createUtilityManager below.
        single<Boolean>(qualifier = named("extractExternalResources")) { false }

        single<List<String>>(qualifier = named("externalResourcePaths")) { emptyList<String>() }

        single<EditorUtilityManager> {
            val hc = get<HardwareClassProvider>().provideHardwareClass()
            val licenseSupportsFaceAR = get<Boolean>(named("licenseSupportsFaceAR"))
            if (hc.supportsFaceAR && licenseSupportsFaceAR) { // Face AR needs both device and license support
                // The license token is read only when this single is first resolved, so the
                // license must be loaded before then.
                FenriroClassFactory.createUtilityManager(
                    get<Context>(),
                    FenriroLicenseManager.token,
                    get<Boolean>(named("extractExternalResources")),
                    get<List<String>>(named("externalResourcePaths"))
                )
            } else {
                EmptyUtilityManager()
            }
        }

        single<ThemeProvider> { FenriroAutoCutThemeProvider() }

        // orEmpty makes a null cloud URL resolve as an empty string, because a Koin single here
        // cannot hold null.
        single<String>(qualifier = named("arEffectsCloudUrl")) { FenriroLicenseManager.license.arCloudUrl.orEmpty() }

        // The license is read once per single; later license changes are not seen by objects
        // already built.
        single<Boolean>(qualifier = named("licenseSupportsFaceAR")) { FenriroLicenseManager.license.supportsFaceAR }

        single<Int>(qualifier = named("maxFacesSupported")) { FenriroLicenseManager.license.maxFaces }
    }
}
