/*
 * Loads one image's bitmap from its source URI through the Glide-based loader, with the size
 * capped by a fixed limit.
 */
package com.fenriro.sdk.pe.editor

import com.fenriro.sdk.pe.editor.data.ImageInfo
import com.fenriro.sdk.pe.utils.PhotoEditorGlideImageLoader

class ImageLoadTask(
    private val imageLoader: PhotoEditorGlideImageLoader,
    private val image: ImageInfo
) {
    suspend operator fun invoke() = imageLoader.getImageSizedBitmap(image.sourceUri, MAX_IMG_SIZE)

    private companion object {
        const val MAX_IMG_SIZE = 2400
    }
}
