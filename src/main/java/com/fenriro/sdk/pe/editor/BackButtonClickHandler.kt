package com.fenriro.sdk.pe.editor

import android.view.View

import com.fenriro.sdk.pe.databinding.FragmentPhotoEditorBinding

class BackButtonClickHandler(
    private val binding: FragmentPhotoEditorBinding,
    private val fragment: PhotoEditorFragment
) : (View) -> Unit {
    override fun invoke(view: View) {
        // Ignore the click while the back button is held down
        if (binding.backButton.isPressed) {
            return
        }
        // Back starts export preparation rather than leaving the screen directly.
        fragment.prepareExport()
    }
}
