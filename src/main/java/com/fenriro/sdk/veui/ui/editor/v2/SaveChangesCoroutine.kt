/*
 * Invoking it tells the view model's effects manager to save changes.
 */
package com.fenriro.sdk.veui.ui.editor.v2

internal class SaveChangesCoroutine(private val viewModel: VideoEditorV2ViewModel) {
    operator fun invoke() {
        viewModel.effectsManager.saveChanges()
    }
}
