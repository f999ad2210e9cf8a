package com.fenriro.sdk.veui.ui.widget

import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.InteractionRole
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.interaction.OnInteractionReadyListener

/**
 * A view that shows one interaction on the video (a poll, an interest) and edits it: what it says
 * is [params], its look is set through [setAppearanceParams].
 */
interface InteractionOnVideoCallback {
    var userRole: InteractionRole
    var params: InteractionParams

    /** Calls [doOnSuccess] when the interaction can be placed, else [doOnFailure] with the reason. */
    fun validate(doOnSuccess: () -> Unit, doOnFailure: (errorMessage: String) -> Unit)
    fun startEdit()
    fun finishEdit()
    fun setOnInteractionReadyListener(listener: OnInteractionReadyListener)

    /** A view with one look ignores it. */
    fun setAppearanceParams(params: InteractionOnVideoAppearanceParams) = Unit
}
