/*
 * Stores the latest window insets on the fragment, then updates its bottom margins using the
 * keyboard height fixed at construction.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.view.WindowInsets

internal class WindowInsetsApplier(
    private val fragment: InteractionOnVideoFragment,
    private val keyboardHeight: Int
) : (WindowInsets) -> Unit {
    override fun invoke(insets: WindowInsets) {
        fragment.lastWindowInsets = insets
        fragment.updateBottomMargins(keyboardHeight)
    }
}
