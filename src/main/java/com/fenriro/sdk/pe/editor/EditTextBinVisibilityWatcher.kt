/*
 * Watches the text input and shows the bin button only while the input has text and the edit-text
 * state is on.
 */
package com.fenriro.sdk.pe.editor

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.fenriro.sdk.pe.databinding.FragmentPhotoEditorBinding

class EditTextBinVisibilityWatcher internal constructor(
    private val binding: FragmentPhotoEditorBinding,
    private val fragment: PhotoEditorFragment,
) : TextWatcher {
    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        // A null or false editTextState value hides the button even when text is present, so only
        // an exact true with non-empty text shows it.
        binding.editTextBinButton.visibility = (if (text == null || text.isEmpty() || fragment.photoEditorViewModel.editTextState.value != true) View.GONE else View.VISIBLE)
        // Clears any IME composing region on the input after every change.
        binding.editTextInputText.clearComposingText()
    }

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable?) {

    }

}
