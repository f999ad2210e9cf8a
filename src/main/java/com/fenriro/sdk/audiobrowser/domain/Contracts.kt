package com.fenriro.sdk.audiobrowser.domain

import android.net.Uri
import android.os.Parcelable
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.core.collection.GenericTree
import com.fenriro.sdk.core.data.TrackDataValidationResult
import kotlinx.parcelize.Parcelize

/** Converts a service response into the browser's model, or the failure it reports. */
fun interface Mapper<I, O> {
    fun map(params: I): Result<O>
}

/** Turns a failed API call into the browser's exception. */
fun interface ApiExceptionParser {
    fun parse(exception: Throwable): Throwable
}

/** A node of the V1 category tree; [playlist] is the service's key for its tracks. */
data class TrackCategory(
    val id: String,
    val name: String,
    val playlist: String? = null,
    val hasSubCategories: Boolean = false,
)

/** A track of the V1 browser with its duration. */
@Parcelize
data class DurationTrackData(
    val id: String,
    val title: String,
    val uri: Uri,
    val durationMs: Long,
    val subtitle: String? = null,
    val imageUrl: String? = null,
    val validationResult: TrackDataValidationResult? = null,
    val source: TrackSource = TrackSource.REMOTE,
) : Parcelable

/** Loads the categories and tracks of a V1 source (remote or device). */
interface TrackLoader {
    suspend fun loadCategories(): Result<GenericTree<TrackCategory>>
    suspend fun loadTracks(category: TrackCategory?, query: String?): Result<List<DurationTrackData>>
}
