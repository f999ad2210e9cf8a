package com.fenriro.sdk.ve.processing

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import java.io.IOException

/**
 * Finds the sample times of the video track (isVideo) or the audio track of a media, in
 * microseconds. Throws IOException when the media has no such track, e.g. audio of a picture.
 * Call close when done.
 */
class MediaPositionExtractor(
    context: Context,
    uri: Uri,
    isVideo: Boolean
) {

    private val extractor = MediaExtractor()
    private val trackDurationUs: Long

    init {
        try {
            extractor.setDataSource(context, uri, null)
            val prefix = if (isVideo) VIDEO_MIME_PREFIX else AUDIO_MIME_PREFIX
            val track = (0 until extractor.trackCount).firstOrNull { index ->
                extractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME)?.startsWith(prefix) == true
            } ?: throw IOException("No ${prefix}track in $uri")
            extractor.selectTrack(track)
            val format = extractor.getTrackFormat(track)
            trackDurationUs = if (format.containsKey(MediaFormat.KEY_DURATION)) format.getLong(MediaFormat.KEY_DURATION) else -1L
        } catch (e: Exception) {
            extractor.release()
            throw if (e is IOException) e else IOException(e)
        }
    }

    /**
     * Time of the first sample at or after positionUs; the first sample of the track for positions
     * before it. Throws IOException when no sample is there.
     */
    fun extractStartPositionMicroSec(positionUs: Long): Long {
        val target = positionUs.coerceAtLeast(0L)
        extractor.seekTo(target, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        var found = -1L
        do {
            val time = extractor.sampleTime
            if (time >= target && (found == -1L || time < found)) found = time
            // Samples may come out of display order, so a few more are looked at after a match.
        } while (time >= 0 && (found == -1L || time < found + LOOKAHEAD_US) && extractor.advance())
        if (found == -1L) throw IOException("No sample after $positionUs us")
        return found
    }

    /**
     * Time of the last sample before positionUs; the track duration for positions past its end.
     * Throws IOException when no sample is there.
     */
    fun extractEndPositionMicroSec(positionUs: Long): Long {
        if (trackDurationUs > 0 && positionUs >= trackDurationUs) return trackDurationUs
        extractor.seekTo((positionUs - LOOKAHEAD_US).coerceAtLeast(0L), MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        var found = -1L
        do {
            val time = extractor.sampleTime
            if (time in 0 until positionUs && time > found) found = time
        } while (time >= 0 && time < positionUs + LOOKAHEAD_US && extractor.advance())
        if (found == -1L) throw IOException("No sample before $positionUs us")
        return found
    }

    fun close() {
        extractor.release()
    }

    private companion object {
        const val VIDEO_MIME_PREFIX = "video/"
        const val AUDIO_MIME_PREFIX = "audio/"
        const val LOOKAHEAD_US = 500_000L
    }
}
