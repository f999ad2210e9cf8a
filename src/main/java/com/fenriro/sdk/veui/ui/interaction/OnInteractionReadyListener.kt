package com.fenriro.sdk.veui.ui.interaction

/** Told when an interaction view has what it needs to be placed. */
fun interface OnInteractionReadyListener {
    fun onInteractionReady()
}
