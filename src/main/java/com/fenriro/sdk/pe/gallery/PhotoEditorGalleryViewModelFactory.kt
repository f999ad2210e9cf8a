/*
 * Builds PhotoEditorGalleryViewModel with the loader, validators and Application given at
 * construction, and throws IllegalArgumentException for any other requested class.
 */
package com.fenriro.sdk.pe.gallery

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.gallery.domain.GalleryMediaLoader

class PhotoEditorGalleryViewModelFactory(
    private val galleryMediaLoader: GalleryMediaLoader,
    private val imageValidator: MediaDataGalleryValidator,
    private val mediaDataGalleryValidationWrapper: MediaDataGalleryValidationWrapper,
    private val app: Application,
) : ViewModelProvider.AndroidViewModelFactory(app) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The check runs from the requested class downward, so asking for ViewModel itself also
        // yields a PhotoEditorGalleryViewModel, while an unrelated subclass fails.
        if (modelClass.isAssignableFrom(PhotoEditorGalleryViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return PhotoEditorGalleryViewModel(
                galleryMediaLoader,
                imageValidator,
                mediaDataGalleryValidationWrapper,
                app
            ) as T
        }

        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
