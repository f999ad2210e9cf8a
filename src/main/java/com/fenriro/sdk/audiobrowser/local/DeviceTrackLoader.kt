/*
 * Loads this device's music from MediaStore under the V1 loader contract. loadCategories returns a
 * tree with only a root, whose id is "device" and whose name is empty, so there are no categories
 * to open. loadTracks ignores the category, optionally filters by title, and returns the matching
 * rows newest first, working on the IO dispatcher. Each track gets a content URI built from its
 * MediaStore id, a validation result and LOCAL as its source.
 */
package com.fenriro.sdk.audiobrowser.local

import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.core.collection.GenericTree
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.MusicDataExtractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The music tracks of this device, from MediaStore, newest first; a track whose duration
 * MediaStore does not know is measured with [durationExtractor].
 */
class DeviceTrackLoader(
    private val context: Context,
    private val trackDataValidator: TrackDataValidator,
    private val durationExtractor: MusicDataExtractor,
) : TrackLoader {

    override suspend fun loadCategories(): Result<GenericTree<TrackCategory>> =
        Result.Data(GenericTree(GenericTree.Node(TrackCategory(ROOT_ID, ""))))

    override suspend fun loadTracks(category: TrackCategory?, query: String?): Result<List<DurationTrackData>> =
        withContext(Dispatchers.IO) {
            // The order of these columns fixes the cursor indexes read below: 0 id, 1 title, 2
            // artist, 3 duration.
            val projection = arrayOf(
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
            )
            // Keeps only rows MediaStore flags as music (IS_MUSIC non-zero).
            val selection = StringBuilder("${MediaStore.Audio.Media.IS_MUSIC} != 0")
            val args = mutableListOf<String>()
            // A null or blank query adds no filter. A query such as "rock" adds TITLE LIKE ? bound
            // to "%rock%", a match anywhere in the title; the text is passed as an argument, not
            // spliced into the SQL.
            if (!query.isNullOrBlank()) {
                selection.append(" AND ${MediaStore.Audio.Media.TITLE} LIKE ?")
                args.add("%$query%")
            }
            val tracks = mutableListOf<DurationTrackData>()
            // If the query returns no cursor, the list stays empty and the result is still Data.
            // use closes the cursor after the loop.
            context.contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection.toString(),
                args.toTypedArray(), "${MediaStore.Audio.Media.DATE_ADDED} DESC"
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(0)
                    val uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)
                    // A duration of zero or less from MediaStore is replaced by one measured from
                    // the file's URI.
                    val duration = cursor.getLong(3).takeIf { it > 0 } ?: durationExtractor.extractDurationMs(uri)
                    tracks.add(
                        DurationTrackData(
                            id = id.toString(),
                            title = cursor.getString(1).orEmpty(),
                            uri = uri,
                            durationMs = duration,
                            subtitle = cursor.getString(2),
                            validationResult = trackDataValidator.validateByUri(uri, 0L),
                            source = TrackSource.LOCAL,
                        )
                    )
                }
            }
            // Tracks are in DATE_ADDED descending order as the cursor gave them.
            Result.Data(tracks)
        }

    private companion object {
        const val ROOT_ID = "device"
    }
}
