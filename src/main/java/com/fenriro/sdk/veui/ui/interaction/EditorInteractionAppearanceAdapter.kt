/*
 * Color picker adapter whose swatches show each appearance option's background. The list and
 * countOnPage are passed unchanged to AbstractColorPickerAdapter, which calls
 * setupPickerAppearance for each swatch view.
 */
package com.fenriro.sdk.veui.ui.interaction

import androidx.core.content.ContextCompat
import com.fenriro.sdk.veui.ui.AbstractColorPickerAdapter
import com.fenriro.sdk.veui.ui.widget.CheckableColorView

class EditorInteractionAppearanceAdapter(appearanceParams: List<InteractionOnVideoAppearanceParams>, countOnPage: Int) :
    AbstractColorPickerAdapter<InteractionOnVideoAppearanceParams>(appearanceParams, countOnPage) {

    override fun setupPickerAppearance(
        view: CheckableColorView,
        params: InteractionOnVideoAppearanceParams
    ) {
        // Resource IDs are resolved to color ints through the view's context. A solid background
        // sets one color, and a gradient passes a two-element array with the start color first,
        // then the end color. The explicit casts repeat the type that the when branch has already
        // checked.
        when(params.bgType) {
            is Background.Solid -> view.setColor(ContextCompat.getColor(view.context, (params.bgType as Background.Solid).colorResId))
            is Background.Gradient -> view.setColors(
                intArrayOf(
                    ContextCompat.getColor(view.context, (params.bgType as Background.Gradient).startColorResId),
                    ContextCompat.getColor(view.context, (params.bgType as Background.Gradient).endColorResId),
                )
            )
        }

    }
}
