/*
 * Scrolls the color effects to the checked one, then enables LUT progress only when that effect's
 * arEffect uri is non-empty.
 */
package com.fenriro.sdk.veui.ui.widget

internal class SetColorEffectsLutProgress(
    private val overlayView: EditorOverlayView
) : () -> Unit {

    override fun invoke() {
        overlayView.scrollColorEffectsToChecked(false)

        // No checked effect, no arEffect, or a null or empty uri all take the disable branch.
        if (overlayView.checkedColorEffect?.arEffect?.uri.isNullOrEmpty()) {
            overlayView.disableLutProgress()
        } else {
            overlayView.enableLutProgress()
        }
    }
}
