package com.fenriro.sdk.gallery.ui

import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.gallery.data.GalleryResource

/**
 * A page of the gallery pager, told by the pager what to show.
 */
interface GalleryPage {

    /**
     * True when the page consumed the back press.
     */
    fun onHandleBackPressed(): Boolean

    fun onHandleLayoutChanges(bottomPadding: Int)

    fun onUpdateSelections(selectedItems: List<SelectedGalleryResource>)

    fun onRequestList(selectedAlbum: Album)
}

/**
 * A chosen item and its place in the selection, counted from 1.
 */
data class SelectedGalleryResource(
    val resource: GalleryResource,
    val selectedIndex: Int
)
