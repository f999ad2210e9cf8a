/*
 * Applies the tapped effect through the view model at once, without the seek-bar-touch check that
 * the selection handlers make.
 */
package com.fenriro.sdk.pe.editor

import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffect

class BackdropsItemClickHandler internal constructor(private val fragment: PhotoEditorFragment) : (PhotoEditorActionEffect) -> Unit {
    override fun invoke(effect: PhotoEditorActionEffect) {
        fragment.photoEditorViewModel.applyEffect(effect)
    }
}
