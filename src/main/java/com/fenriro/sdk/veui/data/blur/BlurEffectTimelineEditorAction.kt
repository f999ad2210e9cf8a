/*
 * Lists the blur editor's actions as subclasses of the shared timeline action type. Each action
 * fixes its title string and whether it is flagged as an edit action.
 */
package com.fenriro.sdk.veui.data.blur

import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.TimelineEffectEditorAction

/** The blur editor's buttons. */
sealed class BlurEffectTimelineEditorAction(titleRes: Int, isEditAction: Boolean) :
    TimelineEffectEditorAction(titleRes, isEditAction) {
    class AddCircle : BlurEffectTimelineEditorAction(R.string.action_add_blur_effect_circle, false)
    class AddSquare : BlurEffectTimelineEditorAction(R.string.action_add_blur_effect_square, false)
    /**
     * The only blur action flagged as an edit action.
     */
    class Delete : BlurEffectTimelineEditorAction(R.string.action_delete, true)
}
