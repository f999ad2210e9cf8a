/*
 * Sets availability and selection for every entry of the main effects list from the face-detection
 * flag and the applied effects, reading typesAvailableWithoutFace from the view model.
 */
package com.fenriro.sdk.pe.editor

import com.fenriro.sdk.pe.editor.data.ListUIData
import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffect

internal class PhotoEditorViewModelEffectsListFlowTransform(private val model: PhotoEditorViewModel) {

    fun transform(
        effects: List<ListUIData<PhotoEditorActionEffect>>,
        faceDetected: Boolean,
        appliedEffects: List<PhotoEditorActionEffect>
    ): List<ListUIData<PhotoEditorActionEffect>> {
        return effects.mapIndexed { _, item ->
            // Some effect types stay usable even when no face is detected
            val enableEffect = model.typesAvailableWithoutFace.contains(item.data.effectType) || faceDetected
            item.copy(
                available = enableEffect,
                checked = item.data in appliedEffects
            )
        }
    }
}
