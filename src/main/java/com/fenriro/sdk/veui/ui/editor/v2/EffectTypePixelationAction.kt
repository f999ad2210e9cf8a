/*
 * Shows the circle or square pixelation popup anchored to the tapped effect-type view.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.view.View

internal class EffectTypePixelationAction(
    private val fragment: VideoEditorV2Fragment,
    private val view: View
) : () -> Unit {
    override fun invoke() {
        fragment.showPixelationPopUpDialog(view)
    }
}
