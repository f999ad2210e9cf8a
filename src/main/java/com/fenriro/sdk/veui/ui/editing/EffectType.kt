package com.fenriro.sdk.veui.ui.editing

import androidx.annotation.StringRes
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.EditorConfig

/**
 * The kinds of editing the editor offers, each with its title.
 */
enum class EffectType(@StringRes val stringRes: Int) {
    EDIT(R.string.menu_item_edit),
    MUSIC(R.string.menu_item_audio),
    VISUAL(R.string.menu_item_effects),
    COLORS(R.string.menu_item_filter),
    MASKS(R.string.menu_item_masks),
    TRANSITIONS(R.string.menu_item_transitions),
    TEXT(R.string.menu_item_text),
    STICKERS(R.string.menu_item_stickers),
    PIXELATION(R.string.menu_item_pixelate);

    companion object {
        /** The kinds that the licence and the config allow, in menu order. */
        fun actions(license: License, config: EditorConfig): List<EffectType> = values().filter {
            when (it) {
                MASKS -> license.supportsFaceAR && !license.faceARonlyForPhotoEditor
                COLORS -> config.editorSupportsColorEffects
                TRANSITIONS -> config.supportsTransitions
                TEXT -> config.supportsTextOnVideo
                STICKERS -> config.supportsStickersOnVideo
                PIXELATION -> config.supportsBlurEffect
                else -> true
            }
        }
    }
}
