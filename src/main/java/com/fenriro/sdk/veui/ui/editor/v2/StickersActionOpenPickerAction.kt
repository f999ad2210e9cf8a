/*
 * Opens the sticker picker in add mode, for the sticker Add action.
 */
package com.fenriro.sdk.veui.ui.editor.v2

internal class StickersActionOpenPickerAction(
    private val fragment: VideoEditorV2Fragment
) : () -> Unit {
    override fun invoke() {
        fragment.openStickerPicker()
    }
}
