package com.fenriro.sdk.pe.editor.data

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenriro.sdk.pe.R

/**
 * List of PE actions
 */
enum class PhotoEditorAction(@DrawableRes val iconResId: Int, @StringRes val nameResId: Int) {

    /**
     * ADJUST -  Adjustment menu actions
     */
    ADJUST(R.drawable.ic_pe_adjust, R.string.editor_action_adjust),

    /**
     * RETOUCH - Retouch menu actions
     */
    RETOUCH(R.drawable.ic_pe_retouch, R.string.editor_action_retouch),

    /**
     * MAKEUP - Makeup menu actions
     */
    MAKEUP(R.drawable.ic_pe_makeup, R.string.editor_action_makeup),

    /**
     * EFFECTS - Effects menu actions
     */
    EFFECTS(R.drawable.ic_pe_effects, R.string.editor_action_effects),

    /**
     * TEXT - Text menu actions
     */
    TEXT(R.drawable.ic_pe_text, R.string.editor_action_text),
}
