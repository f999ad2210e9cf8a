/*
 * Wraps a chosen interest as InteractionParams.Interest and assigns it as the params of the
 * fragment's interaction callback.
 */
package com.fenriro.sdk.veui.ui.interaction

import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.InterestData

internal class InterestSelectionHandler(
    private val fragment: InteractionOnVideoFragment
) : (InterestData) -> Unit {
    override fun invoke(it: InterestData) {
        fragment.interactionOnVideoCallback.params = InteractionParams.Interest(it)
    }
}
