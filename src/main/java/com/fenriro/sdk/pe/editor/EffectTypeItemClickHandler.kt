/*
 * Sends the tapped effect type to selectEffectType, and this handler is not blocked while the seek
 * bar is being dragged.
 */
package com.fenriro.sdk.pe.editor

import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffectType

class EffectTypeItemClickHandler internal constructor(private val fragment: PhotoEditorFragment) : (PhotoEditorActionEffectType) -> Unit {
    override fun invoke(type: PhotoEditorActionEffectType) {
        fragment.photoEditorViewModel.selectEffectType(type)
    }
}
