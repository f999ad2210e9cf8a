/*
 * Applies the tapped effect via the view model's applyEffect right away, with no seek-bar touch
 * check.
 */
package com.fenriro.sdk.pe.editor

import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffect

class LooksItemClickHandler internal constructor(private val fragment: PhotoEditorFragment) : (PhotoEditorActionEffect) -> Unit {
    override fun invoke(effect: PhotoEditorActionEffect) {
        fragment.photoEditorViewModel.applyEffect(effect)
    }
}
