/*
 * Applies the tapped effect through the view model immediately, and does not check whether the
 * seek bar is being touched.
 */
package com.fenriro.sdk.pe.editor

import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffect

class FiltersItemClickHandler internal constructor(private val fragment: PhotoEditorFragment) : (PhotoEditorActionEffect) -> Unit {
    override fun invoke(effect: PhotoEditorActionEffect) {
        fragment.photoEditorViewModel.applyEffect(effect)
    }
}
