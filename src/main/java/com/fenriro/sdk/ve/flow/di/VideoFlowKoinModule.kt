package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.DefaultExportResultHandler
import com.fenriro.sdk.ve.flow.DraftsContentProvider
import com.fenriro.sdk.ve.flow.ExportResultHandler
import com.fenriro.sdk.ve.flow.VideoCreationViewModel
import com.fenriro.sdk.ve.flow.VideoSharingActionHandler
import com.fenriro.sdk.ve.flow.session.serializer.SessionFilesWriter
import com.fenriro.sdk.veui.ui.sharing.SharingActionHandler
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Bindings of the video creation flow: what the host does on leaving the sharing of an export
 * and when an export is over, and the activity's view model.
 */
class VideoFlowKoinModule {

    val module = module {
        factory<SharingActionHandler> { VideoSharingActionHandler(exportFlowManager = get()) }

        // Hands a finished export back to the caller of the video creation screens.
        factory<ExportResultHandler> { DefaultExportResultHandler() }

        // The bound export flow manager runs in the foreground, and the bound publish manager
        // leaves the files in the export folder.
        viewModel<VideoCreationViewModel> {
            VideoCreationViewModel(
                application = androidApplication(),
                sessionHelper = get(),
                draftManager = get(),
                exportFlowManager = get(),
                effectsRepository = get(),
                editorConfig = get(),
                mediaValidator = get(),
                mediaDataProvider = get(named("openFromGalleryMediaDataProvider")),
                hardwareClassProvider = get(),
                slideShowSourceVideoDurationMs = get(named("slideShowSourceVideoDurationMs")),
                sessionFilesWriter = SessionFilesWriter(androidApplication(), get(), get(), get(), get()),
                exportParamsHolder = get(),
                confirmationDialogProvider = get(),
                loadingDialogProvider = get(),
                coverProvider = get(),
                draftsContentProvider = DraftsContentProvider(),
                provideExportInBackground = false,
                shouldPublishVideo = false,
                analyticsReporter = get()
            )
        }
    }
}
