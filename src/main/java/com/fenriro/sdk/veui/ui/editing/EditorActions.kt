/*
 * Defines the items of the editor's action bars as sealed families of ActionItem, plus a helper
 * that marks one EffectType as checked. Each subclass fixes its own icon and title resources.
 * Items that depend on the current selection take isEnabled from the caller; the rest pass true.
 * To change an item's state, the caller builds a new instance, since nothing here is mutable.
 */
package com.fenriro.sdk.veui.ui.editing

import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ui.ActionItem
import com.fenriro.sdk.veui.R

/** The effect types as a list with [checked] marked. */
fun List<EffectType>.toCheckable(checked: EffectType?): List<CheckableData<EffectType>> =
    map { CheckableData(it, it == checked) }

/** Actions on the selected video clip of the V2 editor's timeline. */
sealed class TrimmerAction(override val iconRes: Int, override val titleRes: Int, override val isEnabled: Boolean) : ActionItem {
    /**
     * Split and Delete depend on the caller's isEnabled; volume, speed and crop are always
     * enabled.
     */
    class Split(isEnabled: Boolean) : TrimmerAction(R.drawable.ic_v2_action_split, R.string.edit_split, isEnabled)
    class EditVolume : TrimmerAction(R.drawable.ic_v2_action_volume, R.string.edit_volume, true)
    class Delete(isEnabled: Boolean) : TrimmerAction(R.drawable.ic_v2_action_delete, R.string.edit_delete, isEnabled)
    class Speed : TrimmerAction(R.drawable.ic_v2_action_speed, R.string.menu_item_speed, true)
    class Crop : TrimmerAction(R.drawable.ic_v2_action_crop, R.string.menu_item_crop, true)
}

/** Actions on a music or voice track. */
sealed class MusicAction(override val iconRes: Int, override val titleRes: Int) : ActionItem {
    /**
     * MusicAction passes no isEnabled, so its items keep whatever ActionItem itself defines for
     * it.
     */
    class Add : MusicAction(R.drawable.ic_v2_add_audio, R.string.action_add_music_track)
    class Adjust : MusicAction(R.drawable.ic_v2_action_edit, R.string.action_edit)
    class EditVolume : MusicAction(R.drawable.ic_v2_action_volume, R.string.action_volume)
    class Replace : MusicAction(R.drawable.ic_v2_action_replace, R.string.music_replace)
    class Delete : MusicAction(R.drawable.ic_v2_action_delete, R.string.action_delete)
}

/** Actions on captions. */
sealed class CaptionAction(override val iconRes: Int, override val titleRes: Int, override val isEnabled: Boolean) : ActionItem {
    /**
     * Add is always enabled, while Edit and Delete follow the caller, for example disabled when
     * there are no captions to act on.
     */
    class Add : CaptionAction(R.drawable.ic_v2_add_captions, R.string.captions_action_add, true)
    class Edit(isEnabled: Boolean) : CaptionAction(R.drawable.ic_v2_action_edit, R.string.captions_action_edit, isEnabled)
    class Delete(isEnabled: Boolean) : CaptionAction(R.drawable.ic_v2_action_delete, R.string.captions_action_delete, isEnabled)
}

/** Actions on pixelation (blur) regions. */
sealed class PixelationEffectAction(override val iconRes: Int, override val titleRes: Int, override val isEnabled: Boolean) : ActionItem {
    /**
     * Only AddCircle is always enabled; AddSquare and Delete take isEnabled from the caller.
     */
    class AddCircle : PixelationEffectAction(R.drawable.ic_v2_pixelation_circle_add, R.string.add_pixelation_cirlce, true)
    class AddSquare(isEnabled: Boolean) : PixelationEffectAction(R.drawable.ic_v2_pixelation_square_add, R.string.add_pixelation_square, isEnabled)
    class Delete(isEnabled: Boolean) : PixelationEffectAction(R.drawable.ic_v2_action_delete, R.string.action_delete, isEnabled)
}

/** Actions on stickers. */
sealed class StickerEffectAction(override val iconRes: Int, override val titleRes: Int, override val isEnabled: Boolean) : ActionItem {
    /**
     * Add is always enabled; Replace and Delete follow the caller's isEnabled.
     */
    class Add : StickerEffectAction(R.drawable.ic_v2_action_add, R.string.action_add_sticker_effect, true)
    class Replace(isEnabled: Boolean) : StickerEffectAction(R.drawable.ic_v2_action_replace, R.string.stickers_replace, isEnabled)
    class Delete(isEnabled: Boolean) : StickerEffectAction(R.drawable.ic_v2_action_delete, R.string.action_delete, isEnabled)
}

/** Actions on text effects. */
sealed class TextEffectAction(override val iconRes: Int, override val titleRes: Int, override val isEnabled: Boolean) : ActionItem {
    /**
     * Same pattern as stickers: Add always enabled, Edit and Delete up to the caller.
     */
    class Add : TextEffectAction(R.drawable.ic_v2_text_effect_add, R.string.action_add_text_effect, true)
    class Edit(isEnabled: Boolean) : TextEffectAction(R.drawable.ic_v2_action_edit, R.string.action_edit, isEnabled)
    class Delete(isEnabled: Boolean) : TextEffectAction(R.drawable.ic_v2_action_delete, R.string.action_delete, isEnabled)
}
