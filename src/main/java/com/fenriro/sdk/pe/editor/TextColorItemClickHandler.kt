/*
 * Applies a tapped color, given as an Android color int, as the text color of the text input.
 */
package com.fenriro.sdk.pe.editor

import com.fenriro.sdk.pe.databinding.FragmentPhotoEditorBinding

class TextColorItemClickHandler internal constructor(private val binding: FragmentPhotoEditorBinding) : (Int) -> Unit {
    override fun invoke(color: Int) {
        binding.editTextInputText.setTextColor(color)
    }
}
