/*
 * Lists the actions on a selected colour filter, visual effect or mask, three for each kind. Add
 * is always enabled; Replace and Delete take their enabled state from the caller. Only the Replace
 * actions set replaceMode.
 */
package com.fenriro.sdk.veui.ui

import com.fenriro.sdk.core.ui.ActionItem
import com.fenriro.sdk.veui.R

/**
 * Actions on the selected colour filter, visual effect or mask. [replaceMode] opens the effect
 * list to replace the selected effect in its place.
 */
sealed class EditEffectAction(
    override val iconRes: Int,
    override val titleRes: Int,
    override val isEnabled: Boolean,
    val replaceMode: Boolean = false
) : ActionItem {
    /**
     * Each action is a plain class, so every construction is a new instance and two instances are
     * equal only when they are the same one.
     */
    class AddColor : EditEffectAction(R.drawable.ic_v2_action_add, R.string.menu_item_filter, true)
    class ReplaceColor(isEnabled: Boolean) : EditEffectAction(R.drawable.ic_v2_action_replace, R.string.effect_action_replace, isEnabled, true)
    /**
     * Delete keeps the default replaceMode of false.
     */
    class DeleteColor(isEnabled: Boolean) : EditEffectAction(R.drawable.ic_v2_action_delete, R.string.action_delete, isEnabled)
    class AddVisual : EditEffectAction(R.drawable.ic_v2_action_add, R.string.action_effects, true)
    class ReplaceVisual(isEnabled: Boolean) : EditEffectAction(R.drawable.ic_v2_action_replace, R.string.effect_action_replace, isEnabled, true)
    class DeleteVisual(isEnabled: Boolean) : EditEffectAction(R.drawable.ic_v2_action_delete, R.string.action_delete, isEnabled)
    class AddMask : EditEffectAction(R.drawable.ic_v2_action_add, R.string.menu_item_masks, true)
    class ReplaceMask(isEnabled: Boolean) : EditEffectAction(R.drawable.ic_v2_action_replace, R.string.effect_action_replace, isEnabled, true)
    class DeleteMask(isEnabled: Boolean) : EditEffectAction(R.drawable.ic_v2_action_delete, R.string.action_delete, isEnabled)
}
