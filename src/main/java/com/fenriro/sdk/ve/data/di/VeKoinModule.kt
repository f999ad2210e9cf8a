package com.fenriro.sdk.ve.data.di

import com.fenriro.sdk.core.data.autocut.AutoCutTrackLoader
import com.fenriro.sdk.ve.data.ObjectToFileManager
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import com.fenriro.sdk.ve.data.aspect.EditorAspectsProvider
import com.fenriro.sdk.ve.data.autocut.AutoCutApiService
import com.fenriro.sdk.ve.data.autocut.AutoCutConfig
import com.fenriro.sdk.ve.data.autocut.AutoCutDataSource
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesJsonParser
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesRepository
import com.fenriro.sdk.ve.render.EffectPlayerMaskRendererFactory
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import java.io.File
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The bindings of the ve parts (ve.data, ve.render) that the editor, AutoCut and export ask for.
 * It lives in ve.data because the build compiles the ve parts one by one and has no ve/di folder.
 */
class VeKoinModule {

    val module: Module = module {

        // Shared: the editor hands its extras to setBundle, and EffectsManager and the V2 editor
        // read the same aspects back.
        single<AspectsProvider> { EditorAspectsProvider() }

        // Text, blur and cover bitmaps and GIF stickers of the editor, kept with the app's files so
        // the drafts that point at them stay readable.
        single { ObjectToFileManager(File(androidContext().filesDir, OBJECTS_DIR)) }

        // AR masks on the player and in export go through the effect player of the core module.
        single<IMaskRendererFactory> { EffectPlayerMaskRendererFactory(get()) }

        // Where the AutoCut data archive and track audio come from. No AutoCut server is known
        // to this build, so both addresses are empty (isEmpty()) unless the Koin properties
        // autoCutDataUrl / autoCutTracksUrl name one (the stand-in in stubs/autocut-server).
        single {
            AutoCutConfig(
                audioDataUrl = getKoin().getProperty("autoCutDataUrl", ""),
                audioTracksUrl = getKoin().getProperty("autoCutTracksUrl", "")
            )
        }

        // Shared by AutoCutViewModel and the AutoCut music helper, which read the same themes.
        // Track details come from every AutoCutTrackLoader bound by the music parts.
        single {
            AutoCutThemesRepository(
                get(),
                AutoCutThemesJsonParser(),
                AutoCutDataSource(
                    androidContext(),
                    get(),
                    AutoCutApiService(get(named(INTERNET_AVAILABILITY_INTERCEPTOR))),
                    getAll<AutoCutTrackLoader>()
                )
            )
        }
    }

    private companion object {
        const val OBJECTS_DIR = "editor_objects"
        const val INTERNET_AVAILABILITY_INTERCEPTOR = "internetAvailabilityInterceptor"
    }
}
