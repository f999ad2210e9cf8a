package com.garnotia

import android.app.Application
import com.fenriro.sdk.arcloud.di.ArCloudKoinModule
import com.fenriro.sdk.core.di.CoreKoinModule
import com.fenriro.sdk.effectplayer.adapter.FenriroEffectPlayerKoinModule
import com.fenriro.sdk.export.di.VeExportKoinModule
import com.fenriro.sdk.playback.di.PlaybackKoinModule
import com.fenriro.sdk.ve.data.di.VeKoinModule
import com.fenriro.sdk.veui.di.VeUiSdkKoinModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.module.Module

/** The program's start: Koin with every SDK module in the build. */
class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@MainApplication)
            modules(sdkModules)
        }
    }

    companion object {
        /** The SDK's Koin modules; each part joins here as it comes into the build. */
        val sdkModules: List<Module> = listOf(
            CoreKoinModule().module,
            FenriroEffectPlayerKoinModule().module,
            ArCloudKoinModule().module,
            VeKoinModule().module,
            PlaybackKoinModule().module,
            VeExportKoinModule().module,
            VeUiSdkKoinModule().module,
        )
    }
}
