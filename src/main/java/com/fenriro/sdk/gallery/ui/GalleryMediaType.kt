/*
 * Maps each gallery page kind to the media types it shows and to the plural string that describes
 * a selection count. MIX lists images before videos.
 */
package com.fenriro.sdk.gallery.ui

import androidx.annotation.PluralsRes
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.gallery.R

enum class GalleryMediaType(
    val mediaTypes: ArrayList<MediaType>,
    @PluralsRes private val selectionPluralRes: Int
) {
    VIDEO(
        arrayListOf(MediaType.Video),
        selectionPluralRes = R.plurals.gallery_selection_count_description_video
    ),
    IMAGE(
        arrayListOf(MediaType.Image),
        selectionPluralRes = R.plurals.gallery_selection_count_description_image
    ),
    MIX(
        arrayListOf(MediaType.Image, MediaType.Video),
        selectionPluralRes = R.plurals.gallery_selection_count_description_mix
    ),
    /**
     * EMPTY lists no media types, and 0 is not a valid resource id, so it has no selection
     * description.
     */
    EMPTY(
        arrayListOf(),
        0,
    );
}
