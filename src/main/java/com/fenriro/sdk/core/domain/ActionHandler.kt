package com.fenriro.sdk.core.domain

import android.view.View

/**
 * Decides whether a user action may run now, e.g. to drop repeated taps.
 */
interface ActionHandler {
    /**
     * Runs [action] unless the handler drops it.
     */
    fun handle(action: () -> Unit)
}

/**
 * Clicks on this view run [action] through [actionHandler].
 */
fun View.handleOneActionPerInterval(actionHandler: ActionHandler, action: () -> Unit) {
    setOnClickListener { actionHandler.handle(action) }
}
