/*
 * Reads images and videos from MediaStore on each call and turns them into albums or gallery
 * resources; nothing is cached between calls. Both kinds go through one query helper that filters
 * by a MIME type pattern and sorts newest first. The video query also drops videos below the
 * minimum duration kept by the superclass. loadAlbums merges both kinds and groups the rows by
 * folder name.
 */
package com.fenriro.sdk.gallery.domain

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import com.fenriro.sdk.core.data.EditorMediaContentLoader
import com.fenriro.sdk.core.data.LastMediaResourceProvider
import com.fenriro.sdk.core.data.MediaContentChangeListener
import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.media.gallery.SimpleMediaDataProvider
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource
import java.util.concurrent.TimeUnit

/**
 * Loads the gallery from MediaStore. Videos shorter than [supportedVideoDurationSec] are left out
 * (0 keeps all); media without a folder go to the untitled album. It is also the editor's
 * provider of the newest media and of the gallery's items, and is told of media changes (it reads
 * MediaStore anew on each load).
 */
class GalleryMediaContentLoader(
    context: Context,
    supportedVideoDurationSec: Long,
    mediaValidationWrapper: MediaDataGalleryValidationWrapper
) : EditorMediaContentLoader(
    context,
    TimeUnit.SECONDS.toMillis(supportedVideoDurationSec),
    mediaValidationWrapper
), GalleryMediaLoader, LastMediaResourceProvider, SimpleMediaDataProvider, MediaContentChangeListener {

    /**
     * One cursor row copied into plain values, so nothing refers to the cursor after it is closed;
     * durationMs is 0 for images.
     */
    private class Row(val uri: Uri, val album: String, val width: Int, val height: Int, val mimeType: String, val durationMs: Long, val dateAdded: Long)

    override fun loadAlbums(parentAlbumTitle: String, types: List<MediaType>): List<Album> {
        val withVideos = MediaType.Video in types || MediaType.All in types
        val withImages = MediaType.Image in types || MediaType.All in types
        /**
         * The list holds videos and then images, each newest first, but it is not re-sorted as a
         * whole. That is why the newest item is found with maxBy rather than taken from the front.
         */
        val rows = (if (withVideos) queryVideos() else emptyList()) +
            (if (withImages) queryImages() else emptyList())
        /**
         * The parent album counts every row of the asked types. With no rows at all it gets
         * Uri.EMPTY as its cover and a count of 0.
         */
        val parent = Album(rows.maxByOrNull { it.dateAdded }?.uri ?: Uri.EMPTY, parentAlbumTitle, rows.size, true, null)
        /**
         * groupBy keeps folders in order of first appearance, so folders holding videos come first
         * when videos are asked for. Each group has at least one item, so maxBy cannot throw.
         */
        return listOf(parent) + rows.groupBy { it.album }.map { (title, items) ->
            Album(items.maxBy { it.dateAdded }.uri, title, items.size, false, null)
        }
    }

    override fun loadGalleryImages(): List<ImageGalleryResource> = queryImages().map {
        ImageGalleryResource(it.uri, it.album, it.height, it.width, it.mimeType, null)
    }

    override fun loadGalleryVideos(): List<VideoGalleryResource> = queryVideos().map {
        VideoGalleryResource(
            durationMs = it.durationMs,
            speed = 1f,
            sourceUri = it.uri,
            album = it.album,
            height = it.height,
            width = it.width,
            mimeType = it.mimeType,
            validationResult = null,
            pipApplied = false,
            containsAudio = true
        )
    }

    private fun queryVideos(): List<Row> =
        query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/%", withDuration = true)
            .filter { it.durationMs >= minVideoDuration }

    private fun queryImages(): List<Row> = query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/%", withDuration = false)

    /**
     * The items of [collection] whose MIME type is like [mimeTypePattern], newest first.
     */
    private fun query(collection: Uri, mimeTypePattern: String, withDuration: Boolean): List<Row> {
        // listOfNotNull drops DURATION when withDuration is false, so the image query never asks
        // for that column.
        val projection = listOfNotNull(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DURATION.takeIf { withDuration }
        ).toTypedArray()
        val untitled = context.getString(R.string.gallery_album_untitled)
        val sortOrder = "${MediaStore.MediaColumns.DATE_ADDED} DESC"
        val selection = "${MediaStore.MediaColumns.MIME_TYPE} LIKE ?"
        return context.contentResolver.query(collection, projection, selection, arrayOf(mimeTypePattern), sortOrder)?.use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor else null }.map {
                Row(
                    uri = ContentUris.withAppendedId(collection, it.long(MediaStore.MediaColumns._ID)),
                    album = it.string(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME) ?: untitled,
                    width = it.long(MediaStore.MediaColumns.WIDTH).toInt(),
                    height = it.long(MediaStore.MediaColumns.HEIGHT).toInt(),
                    mimeType = it.string(MediaStore.MediaColumns.MIME_TYPE).orEmpty(),
                    durationMs = if (withDuration) it.long(MediaStore.MediaColumns.DURATION) else 0L,
                    dateAdded = it.long(MediaStore.MediaColumns.DATE_ADDED)
                )
            }.toList()
        }.orEmpty()
    }

    /**
     * A column that is missing from the projection, or a NULL value, reads as 0.
     */
    private fun Cursor.long(column: String): Long = getColumnIndex(column).let { if (it < 0 || isNull(it)) 0L else getLong(it) }

    /**
     * A missing column gives null, which callers replace with the untitled album name or an empty
     * MIME type.
     */
    private fun Cursor.string(column: String): String? = getColumnIndex(column).let { if (it < 0) null else getString(it) }
}
