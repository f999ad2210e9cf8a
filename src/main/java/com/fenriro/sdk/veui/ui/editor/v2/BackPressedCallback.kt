/*
 * Handles system back for the editor. When the view model holds unsaved changes it asks for
 * confirmation first, then it releases the player and lets back continue.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import androidx.activity.OnBackPressedCallback
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.veui.domain.EditorAlertType

class BackPressedCallback(
    private val fragment: VideoEditorV2Fragment
) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        val changed = fragment.viewModel.containsChanges()
        SdkLogger.debug(tag = "${LOG_TAG_EDITOR_V2}EditorFragment", message = "handleOnBackPressed changed = $changed")
        when (changed) {
            true -> fragment.showConfirmationDialogInternal(EditorAlertType.RESET_ALL, {
                close()
            })
            else -> close()
        }
    }

    internal fun close() {
        SdkLogger.debug(tag = "${LOG_TAG_EDITOR_V2}EditorFragment", message = "Close")
        fragment.viewModel.release(
            fragment.binding.videoSurfaceView.holder,
            true
        )
        // Disabling the callback first makes the dispatcher skip it, so the onBackPressed call
        // below reaches the next handler instead of coming back here.
        isEnabled = false
        fragment.activity?.onBackPressed()
    }
}
