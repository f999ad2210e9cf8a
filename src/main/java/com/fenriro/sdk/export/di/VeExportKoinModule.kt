/*
 * Registers the export pipeline's components with Koin: most are singletons, while the data
 * provider and params provider are factories that are rebuilt on each lookup.
 * ForegroundExportFlowManager sits on top and draws on the data provider, session helper, publish
 * manager, error parser and export directory. Values that share a type, such as the two Long
 * durations and the export Uri, are told apart by named qualifiers, so each get must use the
 * matching name.
 */
package com.fenriro.sdk.export.di

import android.content.Context
import android.net.Uri
import androidx.core.net.toUri
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.export.data.DefaultExportErrorParser
import com.fenriro.sdk.export.data.DefaultExportNotificationManger
import com.fenriro.sdk.export.data.DefaultPublishManager
import com.fenriro.sdk.export.data.EmptyExportSessionHelper
import com.fenriro.sdk.export.data.ExportBundleProvider
import com.fenriro.sdk.export.data.ExportErrorParser
import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.export.data.ExportNotificationManager
import com.fenriro.sdk.export.data.ExportParamsProvider
import com.fenriro.sdk.export.data.ExportSessionHelper
import com.fenriro.sdk.export.data.ForegroundExportFlowManager
import com.fenriro.sdk.export.data.PublishManager
import com.fenriro.sdk.export.data.SimpleExportBundleProvider
import com.fenriro.sdk.export.data.SimpleExportParamsProvider
import com.fenriro.sdk.export.internal.EditorExportDataProvider
import com.fenriro.sdk.export.internal.ExportDataProvider
import com.fenriro.sdk.export.internal.ExportManager
import org.koin.core.qualifier.named
import org.koin.dsl.module

class VeExportKoinModule {
    val module = module {
        // The duration extractor comes through the named videoDurationExtractor binding, which
        // resolves an unqualified MusicDataExtractor.
        single<ExportManager> {
            ExportManager(
                videoDecoderFactory = get(),
                maskRendererFactory = get(),
                videoDurationExtractor = get(named("videoDurationExtractor"))
            )
        }

        // Each injection gets a new EditorExportDataProvider, but all of them share the one
        // ExportManager singleton.
        factory<ExportDataProvider> {
            EditorExportDataProvider(
                context = get(),
                exportPreviewOffsetMs = get(named("exportPreviewOffsetMs")),
                exportManager = get(),
                maskRendererFactory = get(),
                videoDecoderFactory = get(),
                exportParamProvider = get(),
                videoAspectResolver = get(),
                hardwareClassProvider = get(),
            )
        }

        factory<ExportParamsProvider> {
            // The first argument is the named export directory Uri; the other two are resolved by
            // type.
            SimpleExportParamsProvider(get(named("exportDir")), get(), get())
        }

        // Cropping is always enabled for exports built through this binding.
        single<ExportFlowManager> {
            ForegroundExportFlowManager(
                exportDataProvider = get(),
                sessionHelper = get(),
                exportDir = get(named("exportDir")),
                needCrop = true,
                publishManager = get(),
                errorParser = get(),
                providers = get(),
            )
        }

        single<ExportSessionHelper> {
            EmptyExportSessionHelper()
        }

        single<ExportErrorParser> {
            DefaultExportErrorParser()
        }

        single<ExportNotificationManager> {
            DefaultExportNotificationManger(get(), get())
        }

        single<PublishManager> {
            DefaultPublishManager()
        }

        // If getExternalFilesDir returns null, for example when external storage is unavailable,
        // resolution throws, and so does building any component that needs exportDir, such as the
        // flow manager. A files directory ".../files" becomes ".../files/export".
        single<Uri>(named("exportDir")) {
            get<Context>().getExternalFilesDir("")?.toUri()?.buildUpon()?.appendPath("export")?.build()
                ?: throw NullPointerException("exportDir should't be null!")
        }

        single<ExportBundleProvider> {
            SimpleExportBundleProvider()
        }

        // Injected into EditorExportDataProvider as its preview offset.
        single<Long>(named("exportPreviewOffsetMs")) {
            500L // ms
        }

        // Reads the duration of exported files with the media retriever.
        single<MusicDataExtractor>(named("videoDurationExtractor")) { get() }

        // Unqualified get<Long>() would match neither Long binding, so callers must name this one.
        single<Long>(named("slideShowSourceVideoDurationMs")) {
            2_000L // ms
        }
    }
}
