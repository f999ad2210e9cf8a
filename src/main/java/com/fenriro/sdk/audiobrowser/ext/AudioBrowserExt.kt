package com.fenriro.sdk.audiobrowser.ext

import android.net.Uri
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.core.data.TrackData
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Runs a service call off the main thread. A network that cannot be reached gives
 * [TrackLoadingException.ConnectionError], an HTTP 4xx [TrackLoadingException.ClientError], any
 * other failure [TrackLoadingException.Unknown].
 */
suspend fun <T> makeSafeApiCall(call: suspend () -> Result<T>): Result<T> = withContext(Dispatchers.IO) {
    try {
        call()
    } catch (e: CancellationException) {
        throw e
    } catch (e: HttpException) {
        Result.Failure(
            if (e.code() in 400..499) TrackLoadingException.ClientError(e.message())
            else TrackLoadingException.Unknown(e.message())
        )
    } catch (e: IOException) {
        Result.Failure(TrackLoadingException.ConnectionError())
    } catch (e: Exception) {
        Result.Failure(TrackLoadingException.Unknown(e.message))
    }
}

/** The address of a cover asked for at [size] pixels; no address gives Uri.EMPTY. */
fun String?.buildScaledPreviewUri(size: Int): Uri =
    if (isNullOrEmpty()) Uri.EMPTY
    else Uri.parse(this).buildUpon().appendQueryParameter("size", size.toString()).build()

/**
 * Hands [track] to [onReady] once it can be played from this device: a remote track is
 * downloaded first (named by its id) and handed on with the local file as its uri.
 */
suspend fun SdkDownloadManager.downloadTrackInternal(
    track: AudioSource,
    onReady: (AudioSource) -> Unit,
    onError: (Throwable) -> Unit,
) {
    if (track.trackSource != TrackSource.REMOTE) {
        onReady(track)
        return
    }
    when (val result = download(track.uri, track.id)) {
        is Result.Data -> onReady(track.copy(uri = result.data, sourceUrl = track.sourceUrl ?: track.uri.toString()))
        is Result.Failure -> onError(result.exception)
    }
}

/** The chosen track as the editor takes it: the whole track, played from [AudioSource.uri]. */
fun AudioSource.toTrackData() = TrackData(
    id = UUID.nameUUIDFromBytes(id.toByteArray()),
    title = title,
    localUri = uri,
    artist = subtitle,
    subtitle = subtitle,
    sourceUrl = sourceUrl,
    coverUrl = imageUrl,
    fromMs = 0L,
    toMs = durationMs,
    durationMs = durationMs,
)

/** A V1 track as the editor takes it, whole. */
fun DurationTrackData.toTrackData() = TrackData(
    id = UUID.nameUUIDFromBytes(id.toByteArray()),
    title = title,
    localUri = uri,
    artist = subtitle,
    subtitle = subtitle,
    coverUrl = imageUrl,
    toMs = durationMs,
    durationMs = durationMs,
)
