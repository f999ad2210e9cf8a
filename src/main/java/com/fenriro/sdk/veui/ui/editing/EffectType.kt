package com.fenriro.sdk.veui.ui.editing

import androidx.annotation.StringRes
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.EditorConfig

/**
 * The kinds of editing the editor offers, each with its title and the effect type id of what it
 * adds (none for EDIT).
 */
enum class EffectType(@StringRes val stringRes: Int, val value: Int? = null) {
    EDIT(R.string.menu_item_edit),
    MUSIC(R.string.menu_item_audio, 2011),
    VISUAL(R.string.menu_item_effects, 2001),
    COLORS(R.string.menu_item_filter, 1000),
    MASKS(R.string.menu_item_masks, 1001),
    TRANSITIONS(R.string.menu_item_transitions, 2007),
    TEXT(R.string.menu_item_text, 2009),
    STICKERS(R.string.menu_item_stickers, 2008),
    PIXELATION(R.string.menu_item_pixelate, 2010);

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
