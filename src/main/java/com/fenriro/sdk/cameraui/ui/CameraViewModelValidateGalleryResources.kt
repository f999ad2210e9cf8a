package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.core.domain.ImageLoader
import kotlinx.coroutines.launch
import kotlin.ranges.IntRange

/**
 * Validate files in RecyclerView with gallery items
 * @param visibleRange first and last visible positions in screen
 * @param imageLoader loader used to load video thumbnails
 */
internal fun CameraViewModel.validateGalleryResources(
    visibleRange: IntRange,
    imageLoader: ImageLoader
) {
    launchCoroutine {
        val resourcesToCheck = checkableThumbsHolder.findNotValidated(visibleRange)
        // A null or empty result from findNotValidated starts no validation job, so an idle scroll
        // costs nothing further.
        if (!resourcesToCheck.isNullOrEmpty()) {
            launch {
                validateGalleryResourcesCoroutine(resourcesToCheck, imageLoader)
            }
        }
    }
}
