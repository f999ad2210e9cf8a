package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.export.data.ExportStopReason
import com.fenriro.sdk.veui.ui.music.MusicEditorLauncher
import org.koin.core.context.GlobalContext

// The view model's members that name the activity's ViewState or veui's MusicEditorLauncher: this
// file joins the build with VideoCreationActivity.

/**
 * The activity goes away: an export running in the foreground is interrupted, so it can be
 * retried (ExportStopReason.INTERRUPT); import and drafts go on.
 */
fun VideoCreationViewModel.onStop(viewState: VideoCreationActivity.ViewState) {
    if (viewState is VideoCreationActivity.ViewState.ExportVideo && !provideExportInBackground) {
        stopExport(ExportStopReason.INTERRUPT)
    }
}

/** Opens the music editor over the activity's screens. */
val VideoCreationViewModel.musicEditorLauncher: MusicEditorLauncher
    get() = GlobalContext.get().get()
