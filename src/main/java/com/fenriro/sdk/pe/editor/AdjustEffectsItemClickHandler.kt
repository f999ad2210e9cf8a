/*
 * Passes a tapped adjust effect to the view model's selection, and drops taps made while the
 * intensity seek bar is being touched.
 */
package com.fenriro.sdk.pe.editor

import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffect

class AdjustEffectsItemClickHandler internal constructor(private val fragment: PhotoEditorFragment) : (PhotoEditorActionEffect) -> Unit {
    override fun invoke(effect: PhotoEditorActionEffect) {
        if (!fragment.isSeekbarInTouch) {
            fragment.photoEditorViewModel.selectAdjustEffect(effect)
        }
    }
}
