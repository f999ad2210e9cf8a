package com.fenriro.sdk.gallery.ui

import com.fenriro.sdk.gallery.data.GalleryResource

interface GalleryPagerCallback {

    fun openCamera()

    fun setCurrentPage(page: GalleryPage)

    fun isSelected(item: GalleryResource): Boolean

    fun changeSelection(item: GalleryResource)

    /**
     * items defaults to null, so callers may omit it.
     */
    fun clearSelections(items: List<GalleryResource>? = null)

}
