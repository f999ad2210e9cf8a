/*
 * Opens the text editor from the first entry of the text popup, once allowed.
 */
package com.fenriro.sdk.veui.ui.editor.v2

internal class TextPopUpOpenEditorAction(
    private val fragment: VideoEditorV2Fragment
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.openTextEffectEditor()
    }
}
