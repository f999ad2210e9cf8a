/*
 * Passes a tapped editor action to the view model as the selection, ignoring taps while the
 * intensity seek bar is held.
 */
package com.fenriro.sdk.pe.editor

import com.fenriro.sdk.pe.editor.data.PhotoEditorAction

class ActionsItemClickHandler internal constructor(private val fragment: PhotoEditorFragment) : (PhotoEditorAction) -> Unit {
    override fun invoke(action: PhotoEditorAction) {
        if (!fragment.isSeekbarInTouch) {
            fragment.photoEditorViewModel.selectEditorAction(action)
        }
    }
}
