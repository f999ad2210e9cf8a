/*
 * A save-button click dispatches a back press through the activity's dispatcher, and nothing
 * happens if the activity is null.
 */
package com.fenriro.sdk.pe.editor

import android.view.View

import com.fenriro.sdk.pe.databinding.FragmentPhotoEditorBinding

class SaveButtonClickHandler(
    private val binding: FragmentPhotoEditorBinding,
    private val fragment: PhotoEditorFragment,
) : (View) -> Unit {
    override fun invoke(view: View) {
        fragment.activity?.onBackPressedDispatcher?.onBackPressed()
    }
}
