/*
 * Builds and hands out one process-wide GalleryMediaLoader, along with the validators it is built
 * with. getInstance uses double-checked locking on the @Volatile field. The first caller creates a
 * GalleryMediaContentLoader wired to a validation wrapper, which pairs a video validator that
 * accepts every Uri with a PhotoEditorImageGalleryValidator. Later callers get that same object.
 */
package com.fenriro.sdk.pe.gallery

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.gallery.domain.GalleryMediaContentLoader
import com.fenriro.sdk.gallery.domain.GalleryMediaLoader

class GalleryMediaLoaderProvider private constructor(){

    companion object {

        @Volatile
        private var instance: GalleryMediaLoader? = null

        fun getInstance(
            context: Context,
        ): GalleryMediaLoader {
            // The Context from the first call that creates the loader is the one kept inside it,
            // and contexts passed on later calls are ignored.
            return instance ?: synchronized(this) {
                instance ?: provideGalleryMediaContentLoader(context).also { instance = it }
            }
        }

        private fun provideGalleryMediaContentLoader(context: Context): GalleryMediaLoader {
            return GalleryMediaContentLoader(
                context = context,
                supportedVideoDurationSec = 0,
                provideMediaDataGalleryValidationWrapper(context),
            )
        }

        /**
         * Each call returns a new validator with its own empty cache, not one shared with the
         * wrapper.
         */
        fun provideImageValidator(context: Context): MediaDataGalleryValidator {
            return PhotoEditorImageGalleryValidator(context)
        }

        private fun provideSimpleVideoValidator(): MediaDataGalleryValidator {
            return object: MediaDataGalleryValidator {
                override fun getValidationResult(uri: Uri): MediaValidationResultType {
                    return MediaValidationResultType.VALID_FILE
                }
            }
        }
        fun provideMediaDataGalleryValidationWrapper(context: Context): MediaDataGalleryValidationWrapper {
            return MediaDataGalleryValidationWrapper(
                context,
                provideSimpleVideoValidator(),
                provideImageValidator(context)
            )
        }
    }

}
