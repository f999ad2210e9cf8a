package com.fenriro.sdk.veui.ui.widget

import com.fenriro.sdk.core.effects.Effect

/**
 * Told by the editor's effect lists when an effect is to be downloaded, and when the user presses
 * an effect (it starts applying) and lets it go (it stops).
 */
interface ActionableViewCallback {
    fun onDownloadEffect(effect: Effect)
    fun onStartEffect(effect: Effect)
    fun onStopEffect(effect: Effect)
}
