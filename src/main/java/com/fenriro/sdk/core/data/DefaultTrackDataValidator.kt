/*
 * Checks a track URI in a fixed order. Network URLs are refused first, then a URI that cannot be
 * opened, then a file with neither an audio track nor an audio MIME type, then a missing or
 * unparseable duration, then one shorter than the minimum. Any exception while reading metadata
 * counts as BROKEN.
 */
package com.fenriro.sdk.core.data

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.webkit.URLUtil
import com.fenriro.sdk.core.ext.SdkLogger

/**
 * Accepts a local audio file the device can read that lasts at least the asked minimum.
 */
class DefaultTrackDataValidator(private val context: Context) : TrackDataValidator {

    override fun validateByUri(uri: Uri, minDurationMs: Long): TrackDataValidationResult {
        if (URLUtil.isNetworkUrl(uri.toString())) return TrackDataValidationResult.NETWORK_URI
        val readable = try {
            // use closes the descriptor at once. A null descriptor or any exception means the file
            // is unreadable.
            context.contentResolver.openFileDescriptor(uri, "r")?.use { true } ?: false
        } catch (e: Exception) {
            false
        }
        if (!readable) return TrackDataValidationResult.PATH_ERROR
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            val mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
            // This key yields a value only when an audio track is present, so non-null means the
            // file has audio, even a video file.
            val hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) != null
            val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
            when {
                !hasAudio && mime?.startsWith("audio/") != true -> TrackDataValidationResult.NOT_SUPPORTED
                durationMs == null -> TrackDataValidationResult.BROKEN
                // For example, 25000 ms against a minimum of 30000 gives MIN_DURATION.
                durationMs < minDurationMs -> TrackDataValidationResult.MIN_DURATION
                else -> TrackDataValidationResult.ACCEPTABLE
            }
        } catch (e: Exception) {
            SdkLogger.warning(TAG, "Cannot read track = $uri", e)
            TrackDataValidationResult.BROKEN
        } finally {
            // Runs on every outcome, including after an exception.
            retriever.release()
        }
    }

    private companion object {
        const val TAG = "TrackDataValidator"
    }
}
