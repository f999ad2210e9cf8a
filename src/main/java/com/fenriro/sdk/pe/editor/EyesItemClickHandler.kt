/*
 * Hands the tapped effect straight to the view model's applyEffect, with no check on seek bar
 * touch state.
 */
package com.fenriro.sdk.pe.editor

import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffect

class EyesItemClickHandler internal constructor(private val fragment: PhotoEditorFragment) : (PhotoEditorActionEffect) -> Unit {
    override fun invoke(effect: PhotoEditorActionEffect) {
        fragment.photoEditorViewModel.applyEffect(effect)
    }
}
