/*
 * Lists the text and sticker editor's actions as subclasses of the shared timeline action type.
 * Each action gives its title string and whether it is flagged as an edit action.
 */
package com.fenriro.sdk.veui.data.`object`

import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.TimelineEffectEditorAction

/** The text and sticker editor's buttons. */
sealed class ObjectEffectTimelineEditorAction(titleRes: Int, isEditAction: Boolean) :
    TimelineEffectEditorAction(titleRes, isEditAction) {
    class AddText : ObjectEffectTimelineEditorAction(R.string.action_add_text_effect, false)
    class AddSticker : ObjectEffectTimelineEditorAction(R.string.action_add_sticker_effect, false)
    class NewCaptions : ObjectEffectTimelineEditorAction(R.string.action_captions, false)
    /**
     * Edit, Style and Delete are flagged as edit actions. The three adding actions above them are
     * not.
     */
    class Edit : ObjectEffectTimelineEditorAction(R.string.action_edit, true)
    class Style : ObjectEffectTimelineEditorAction(R.string.action_style, true)
    class Delete : ObjectEffectTimelineEditorAction(R.string.action_delete, true)
}
