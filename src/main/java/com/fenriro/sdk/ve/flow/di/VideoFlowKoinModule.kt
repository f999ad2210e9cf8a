package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.VideoSharingActionHandler
import com.fenriro.sdk.veui.ui.sharing.SharingActionHandler
import org.koin.dsl.module

/**
 * Bindings of the video creation flow: what the host does on leaving the sharing of an export.
 */
class VideoFlowKoinModule {

    val module = module {
        factory<SharingActionHandler> { VideoSharingActionHandler(exportFlowManager = get()) }
    }
}
