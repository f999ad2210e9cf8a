package com.fenriro.sdk.gallery.domain

import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource

/**
 * Reads the device's images and videos, newest first, not yet validated.
 */
interface GalleryMediaLoader {

    /**
     * The parent album of all media of [types] first (titled [parentAlbumTitle]), then one album
     * per folder, each shown by its newest item.
     */
    fun loadAlbums(parentAlbumTitle: String, types: List<MediaType>): List<Album>

    fun loadGalleryImages(): List<ImageGalleryResource>

    fun loadGalleryVideos(): List<VideoGalleryResource>
}
