package com.fenriro.sdk.veui.ui.captions.data

import com.fenriro.sdk.veui.captions.CaptionsLanguage

/** A language in the captions language picker. */
internal data class CaptionsLanguageSelectionItem(
    val captionsLanguage: CaptionsLanguage,
    val isSelected: Boolean,
)
