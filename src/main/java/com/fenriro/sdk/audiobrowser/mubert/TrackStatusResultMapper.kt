/*
 * Turns a TrackStatusResponse into a Result. If data is present, it becomes a list of
 * GenerateTrackTask. Otherwise the failure is built from the error, or is an unknown loading
 * failure when there is no error either.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.ApiExceptionParser
import com.fenriro.sdk.audiobrowser.domain.Mapper

class TrackStatusResultMapper(
    private val apiExceptionParser: ApiExceptionParser
) : Mapper<TrackStatusResponse, List<GenerateTrackTask>> {
    override fun map(params: TrackStatusResponse): Result<List<GenerateTrackTask>> {
        // data is checked first, so a response that carries both data and error counts as a
        // success and its error is ignored.
        return if (params.data != null) {
            Result.Data(params.data.tasks.map { task ->
                GenerateTrackTask(
                    taskId = task.taskId,
                    status = GenerateStatus.getByCode(task.statusCode),
                    trackUrl = task.url
                )
            })
        } else if (params.error != null) {
            Result.Failure(apiExceptionParser.parse(ApiException(params.error.code, params.error.text)))
        } else {
            Result.Failure(TrackLoadingException.Unknown())
        }
    }
}
