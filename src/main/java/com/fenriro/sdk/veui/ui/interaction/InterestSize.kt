package com.fenriro.sdk.veui.ui.interaction

import androidx.annotation.DimenRes
import com.fenriro.sdk.veui.R

/** The text size and padding of an interest, by the length of its text. */
enum class InterestSize(val maxLength: Int, @DimenRes val textSizeResId: Int, @DimenRes val paddingResId: Int) {
    LARGE(10, R.dimen.interaction_interest_text_size_large, R.dimen.interaction_interest_padding_large),
    MEDIUM(20, R.dimen.interaction_interest_text_size_medium, R.dimen.interaction_interest_padding_medium),
    SMALL(Int.MAX_VALUE, R.dimen.interaction_interest_text_size_small, R.dimen.interaction_interest_padding_small);

    companion object {
        fun findBestSize(text: CharSequence): InterestSize = values().first { text.length <= it.maxLength }
    }
}
