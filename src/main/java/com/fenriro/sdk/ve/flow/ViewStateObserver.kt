/*
 * Acts as a property delegate that turns each newly assigned VideoCreationActivity view state into
 * UI changes after the value is stored. Normal hides the blur view and the loading dialog. Import
 * and export open their loading screens at progress 0 and otherwise push the progress to the
 * loading dialog. ExportDraft shows its own loading screen. oldValue is ignored, so assigning the
 * same state again repeats its action.
 */
package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ext.setVisibleOrGoneWithAlpha
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class ViewStateObserver(
    initialValue: VideoCreationActivity.ViewState,
    private val activity: VideoCreationActivity
) : ObservableProperty<VideoCreationActivity.ViewState>(initialValue) {

    override fun afterChange(
        property: KProperty<*>,
        oldValue: VideoCreationActivity.ViewState,
        newValue: VideoCreationActivity.ViewState
    ) {
        SdkLogger.debugInternal("VideoCreationActivity", "Received state = $newValue")
        when (newValue) {
            is VideoCreationActivity.ViewState.Normal -> {
                activity.binding.videoCreationBlurView.setVisibleOrGoneWithAlpha(false)
                activity.viewModel.loadingDialogProvider.hide(activity.supportFragmentManager)
            }

            is VideoCreationActivity.ViewState.ImportVideo -> {
                // Progress 0 marks the start and opens the screen; later values such as 40 only
                // publish progress, so a run that skips 0 never calls showImportLoadingScreen.
                if (newValue.progress == 0) {
                    activity.showImportLoadingScreen()
                } else {
                    activity.viewModel.loadingDialogProvider.publishProgress(newValue.progress)
                }
            }

            is VideoCreationActivity.ViewState.ExportVideo -> {
                // The same rule applies as for import, e.g. 0 opens the export screen and 75 only
                // updates the dialog.
                if (newValue.progress == 0) {
                    activity.showExportLoadingScreen()
                } else {
                    activity.viewModel.loadingDialogProvider.publishProgress(newValue.progress)
                }
            }

            is VideoCreationActivity.ViewState.ExportDraft -> {
                // ExportDraft has no progress value, so each assignment shows the screen again.
                activity.showExportDraftLoadingScreen()
            }
        }

    }
}
