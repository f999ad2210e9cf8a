/*
 * Records the chosen effect type, then opens the sticker picker in add mode; handleApplyFeature
 * runs it when allowed.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.veui.ui.editing.EffectType

internal class EffectTypeStickerAction(
    private val fragment: VideoEditorV2Fragment,
    private val type: EffectType
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.handleEffectType(type)
        fragment.openStickerPicker()
    }
}
