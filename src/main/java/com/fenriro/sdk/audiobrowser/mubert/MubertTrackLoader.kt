/*
 * Loads Mubert's category tree and turns a category's playlist into playable tracks. Tracks are
 * requested once, and then the status call is polled until no matching task is in progress or the
 * poll limit is reached; only finished tasks become tracks. Every call runs through call, which
 * turns HTTP errors into the browser's errors. MubertDownloader later saves the generated files
 * into the draft's audio folder.
 */
package com.fenriro.sdk.audiobrowser.mubert

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.data.MubertApiConfig
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.ApiExceptionParser
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.Mapper
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader
import com.fenriro.sdk.audiobrowser.ext.makeSafeApiCall
import com.fenriro.sdk.core.collection.GenericTree
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.saveToFile
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Mubert's categories, and tracks generated for a category: the tracks are asked for, then their
 * tasks are polled until every one is done (or [MAX_STATUS_REQUESTS] polls have passed).
 */
class MubertTrackLoader(
    private val context: Context,
    private val apiService: MubertApiService,
    private val config: MubertApiConfig,
    private val getPlayMusicMapper: Mapper<GetPlayMusicResponse, GenericTree<TrackCategory>>,
    private val requestTracksMapper: Mapper<RequestTrackResponse, List<GenerateTrackTask>>,
    private val trackStatusMapper: Mapper<TrackStatusResponse, List<GenerateTrackTask>>,
    private val apiExceptionParser: ApiExceptionParser,
) : TrackLoader {

    override suspend fun loadCategories(): Result<GenericTree<TrackCategory>> = call {
        // The method name is passed explicitly, because the request type's default is the status
        // call.
        getPlayMusicMapper.map(apiService.api.getPlayMusic(TrackStatusRequestParams(REQUEST_GET_PLAY_MUSIC, BaseParams(config.pat))))
    }

    override suspend fun loadTracks(category: TrackCategory?, query: String?): Result<List<DurationTrackData>> = call {
        // A category without a playlist yields an empty list, and no request is sent.
        val playlist = category?.playlist ?: return@call Result.Data(emptyList())
        val params = RequestTrackParams(
            mubertPAT = config.pat,
            playlist = playlist,
            duration = TRACK_DURATION_S.toString(),
            format = "mp3",
            intencity = "medium",
            bitrate = "128",
            tracksCount = TRACKS_COUNT.toString(),
        )
        // Every value is sent as a string: duration 60, mp3, intensity medium, bitrate 128 and 5
        // tracks.
        val requested = requestTracksMapper.map(apiService.api.requestTracks(RequestTrackRequestParams(params = params)))
        // Anything other than data is returned as the failure, and polling is not started.
        if (requested !is Result.Data) return@call requested as Result.Failure
        // Only this request's ids are kept, because the status call reports every task of the
        // token.
        val ids = requested.data.map { it.taskId }.toSet()
        var tasks = requested.data
        var polls = 0
        // Because of the &&, polls is not counted once nothing is in progress. Otherwise it passes
        // the check from 0 to 29, giving at most 30 status calls, about 30 s of waiting at one per
        // second.
        while (tasks.any { it.status == GenerateStatus.IN_PROGRESS } && polls++ < MAX_STATUS_REQUESTS) {
            delay(STATUS_INTERVAL_MS)
            val response = apiService.api.trackStatus(TrackStatusRequestParams(params = BaseParams(config.pat)))
            SdkLogger.debug(MubertApiService.TAG, response.debugInfo(ids))
            // A failed status call ends the load with that failure, even if some tasks had already
            // finished.
            when (val status = trackStatusMapper.map(response)) {
                is Result.Data -> tasks = status.data.filter { it.taskId in ids }
                is Result.Failure -> return@call status
            }
        }
        // Tasks still in progress after the last poll are dropped, and so are failed ones.
        val done = tasks.filter { it.status == GenerateStatus.DONE }
        if (done.isEmpty()) return@call Result.Failure(TrackLoadingException.TracksNotFound())
        // Finished tracks are numbered from 1 in list order; for example, the third title is the
        // localized prefix, the category name and 3. Every duration is the requested 60000 ms.
        Result.Data(done.mapIndexed { index, task ->
            DurationTrackData(
                id = task.taskId,
                title = context.getString(R.string.audio_browser_title_category) + " ${category.name} ${index + 1}",
                uri = Uri.parse(task.trackUrl),
                durationMs = TRACK_DURATION_S * 1000L,
                subtitle = category.name,
            )
        })
    }

    /**
     * Only HttpException is caught here: its code and message become an ApiException for the
     * parser. Any other exception is left to makeSafeApiCall.
     */
    private suspend fun <T> call(block: suspend () -> Result<T>): Result<T> = makeSafeApiCall {
        try {
            block()
        } catch (e: HttpException) {
            Result.Failure(apiExceptionParser.parse(ApiException(e.code(), e.message())))
        }
    }

    private companion object {
        const val TRACK_DURATION_S = 60
        const val TRACKS_COUNT = 5
        const val MAX_STATUS_REQUESTS = 30
        const val STATUS_INTERVAL_MS = 1000L
    }
}

/** Turns a Mubert error into the browser's: a rejected token or call is the client's error. */
class MubertApiExceptionParser : ApiExceptionParser {
    override fun parse(exception: Throwable): Throwable = when {
        // For example, a 401 becomes ClientError with Mubert's text and a 500 becomes Unknown; the
        // ApiException test comes before the IOException one.
        exception is ApiException && exception.code in 400..499 -> TrackLoadingException.ClientError(exception.errors)
        exception is IOException -> TrackLoadingException.ConnectionError()
        else -> TrackLoadingException.Unknown(exception.message)
    }
}

/** Downloads a generated Mubert track into the draft's audio folder as NAME.mp3. */
class MubertDownloader(
    private val apiService: MubertApiService,
    private val draftManager: DraftManager,
    private val apiExceptionParser: ApiExceptionParser,
) : SdkDownloadManager {
    /**
     * Only HTTP and I/O errors become failures; any other exception leaves the method.
     */
    override suspend fun download(remoteUri: Uri, fileName: String): Result<Uri> {
        val file = File(draftManager.getStorageProvider().audioDir, "$fileName.mp3")
        return withContext(Dispatchers.IO) {
            try {
                apiService.api.downloadFile(remoteUri.toString()).byteStream().saveToFile(file.absolutePath)
                Result.Data(Uri.fromFile(file))
            } catch (e: HttpException) {
                // The partly written file is removed, so a failed download leaves nothing under
                // that name.
                file.delete()
                Result.Failure(apiExceptionParser.parse(ApiException(e.code(), e.message())))
            } catch (e: IOException) {
                file.delete()
                Result.Failure(TrackLoadingException.ConnectionError())
            }
        }
    }
}
