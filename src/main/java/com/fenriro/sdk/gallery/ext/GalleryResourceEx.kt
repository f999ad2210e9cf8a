/*
 * Converts mixed gallery items into the typed resources the gallery uses, keeping only videos or
 * only pictures in their original order. Both converters copy the source URI and album name and
 * pass 0, 0 and an empty string as positional arguments.
 */
package com.fenriro.sdk.gallery.ext

import com.fenriro.sdk.core.media.gallery.Picture
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.media.gallery.Video
import com.fenriro.sdk.core.ui.Speed
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource

/**
 * Items that are not Video are dropped. Each video starts at normal speed (Speed.X1), not yet
 * validated.
 */
internal fun List<SimpleGalleryResource>.toVideoResources() = filterIsInstance<Video>().map { video ->
    VideoGalleryResource(
        durationMs = video.duration,
        speed = Speed.X1.value,
        sourceUri = video.sourceUri,
        album = video.albumName,
        0,
        0,
        "",
        validationResult = null,
        pipApplied = false,
        containsAudio = true
    )
}

/**
 * Keeps only Picture items, so a list with no pictures yields an empty list; the last positional
 * argument is null.
 */
internal fun List<SimpleGalleryResource>.toImageResources() = filterIsInstance<Picture>().map { image ->
    ImageGalleryResource(
        sourceUri = image.sourceUri,
        album = image.albumName,
        0,
        0,
        "",
        null
    )
}
