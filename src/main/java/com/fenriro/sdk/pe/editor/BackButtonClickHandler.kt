/*
 * Turns a back-button click into a call to the fragment's prepareExport, and ignores the clicked
 * view itself.
 */
package com.fenriro.sdk.pe.editor

import android.view.View

import com.fenriro.sdk.pe.databinding.FragmentPhotoEditorBinding

class BackButtonClickHandler(
    private val binding: FragmentPhotoEditorBinding,
    private val fragment: PhotoEditorFragment
) : (View) -> Unit {
    override fun invoke(view: View) {
        fragment.prepareExport()
    }
}
