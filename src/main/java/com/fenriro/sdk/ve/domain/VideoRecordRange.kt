package com.fenriro.sdk.ve.domain

import android.net.Uri
import android.os.ParcelUuid
import android.os.Parcelable
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.media.VideoDetails
import java.util.UUID
import kotlinx.parcelize.Parcelize

/**
 * One video on the timeline: the part playFromMs..playToMs of the source, whose whole length is
 * durationMs. mediaId tells apart several ranges cut from the same source.
 */
@Parcelize
data class VideoRecordRange(
    override val durationMs: Long,
    override val speed: Float,
    override val sourceUri: Uri,
    override val mimeType: String = "video/mp4",
    override var playFromMs: Long = 0L,
    override var playToMs: Long = durationMs,
    override var rotation: Rotation = Rotation.ROTATION_0,
    override val type: VideoSourceType,
    override var imageSourceUri: Uri? = null,
    override val pipApplied: Boolean = false,
    override val additionalAudioSourceUri: Uri = Uri.EMPTY,
    override val additionalAudioSourceVolume: Float = 1f,
    override val containsAudio: Boolean = true,
    val mediaId: ParcelUuid = ParcelUuid(UUID.randomUUID())
) : VideoDetails, Parcelable {

    /**
     * Length of the range as it plays. Example: 1000..4000 gives 3000.
     */
    fun providePlaybackDurationMs(): Long = playToMs - playFromMs
}

/**
 * A new range over the whole trimmed part of the details, with a new mediaId.
 */
fun VideoDetails.toVideoRecordRange(): VideoRecordRange = VideoRecordRange(
    durationMs = durationMs,
    speed = speed,
    sourceUri = sourceUri,
    mimeType = mimeType,
    playFromMs = playFromMs,
    playToMs = playToMs,
    rotation = rotation,
    type = type,
    imageSourceUri = imageSourceUri,
    pipApplied = pipApplied,
    additionalAudioSourceUri = additionalAudioSourceUri,
    additionalAudioSourceVolume = additionalAudioSourceVolume,
    containsAudio = containsAudio
)

/**
 * Sum of the playback durations of all ranges.
 */
fun List<VideoRecordRange>.calculateDuration(): Long = sumOf { it.providePlaybackDurationMs() }

/**
 * Playback duration of every range, in list order.
 */
fun List<VideoRecordRange>.toDurationList(): List<Long> = map { it.providePlaybackDurationMs() }

/**
 * Timeline position where the range with mediaId starts; the total duration when it is not found.
 */
fun List<VideoRecordRange>.calculateDurationBeforeRange(mediaId: ParcelUuid): Long =
    takeWhile { it.mediaId != mediaId }.calculateDuration()

/**
 * The range playing at positionMs on the timeline: each range covers its start up to, not
 * including, its end. Null when the position is outside the timeline.
 */
fun List<VideoRecordRange>.findPlayingVideo(positionMs: Long): VideoRecordRange? {
    var startMs = 0L
    forEach { range ->
        val endMs = startMs + range.providePlaybackDurationMs()
        if (positionMs in startMs until endMs) return range
        startMs = endMs
    }
    return null
}

fun VideoRecordRange.debugPrettyForm(): String =
    "$mediaId/$sourceUri/[$playFromMs..$playToMs of $durationMs]ms/x$speed/$type"

fun List<VideoRecordRange>.debugPrettyForm(): String =
    joinToString(separator = ",\n", prefix = "[", postfix = "]") { it.debugPrettyForm() }
