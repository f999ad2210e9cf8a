/*
 * Holds a bitmap and puts it into the original-image view only when set is called, so the display
 * can happen after construction.
 */
package com.fenriro.sdk.pe.editor

import android.graphics.Bitmap

import com.fenriro.sdk.pe.databinding.FragmentPhotoEditorBinding

class OriginalImageBitmapSetter internal constructor(
    private val binding: FragmentPhotoEditorBinding,
    private val bitmap: Bitmap
) {
    fun set() {
        binding.originalImage.setImageBitmap(bitmap)
    }
}
