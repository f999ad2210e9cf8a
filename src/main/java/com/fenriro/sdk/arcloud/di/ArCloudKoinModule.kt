package com.fenriro.sdk.arcloud.di

import android.content.Context
import android.net.ConnectivityManager
import com.fenriro.sdk.arcloud.data.ArEffectsAssetsManager
import com.fenriro.sdk.arcloud.data.ArEffectsResourceManager
import com.fenriro.sdk.arcloud.data.AssetEffectsProvider
import com.fenriro.sdk.arcloud.data.ColorEffectRepository
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepository
import com.fenriro.sdk.arcloud.ext.ARCloudInternetAvailabilityInterceptor
import okhttp3.Interceptor
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The AR cloud bindings, and the network check every network client of the SDK asks for as
 * named("internetAvailabilityInterceptor").
 */
class ArCloudKoinModule {

    val module: Module = module {

        // Shared by the AR cloud, AutoCut, captions and music clients: a request fails with an
        // IOException before it is sent when no usable network is active.
        single<Interceptor>(named(INTERNET_AVAILABILITY_INTERCEPTOR)) {
            ARCloudInternetAvailabilityInterceptor(
                androidContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            )
        }

        // Masks, previews and LUTs are kept under filesDir/{effects,previews,luts}, the folders
        // the photo editor's own resource manager uses too.
        single { ArEffectsResourceManager(androidContext().assets, androidContext().filesDir) }

        single { ArEffectsAssetsManager() }

        // Single: it caches the LUT list it copied out of the assets.
        single { ColorEffectRepository(get(), get()) }

        single { AssetEffectsProvider(androidContext(), get(), get(), get()) }

        // Single: it caches the cloud list and serialises downloads. The cloud address is the Koin
        // string arEffectsCloudUrl (from the licence; empty means bundled masks only), read when
        // the repository is first asked for.
        single {
            ArEffectsRepository(
                get(named(AR_EFFECTS_CLOUD_URL)),
                get(named(INTERNET_AVAILABILITY_INTERCEPTOR)),
                get(),
                get()
            )
        }
    }

    private companion object {
        const val INTERNET_AVAILABILITY_INTERCEPTOR = "internetAvailabilityInterceptor"
        const val AR_EFFECTS_CLOUD_URL = "arEffectsCloudUrl"
    }
}
