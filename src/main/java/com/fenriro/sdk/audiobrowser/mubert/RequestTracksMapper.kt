/*
 * Turns a parsed RequestTrackResponse into a Result. It yields the list of GenerateTrackTask when
 * data is present, a failure built by apiExceptionParser from the error when only error is
 * present, and an Unknown loading failure when both are null. Data is checked first, so a response
 * carrying both counts as success.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.ApiExceptionParser
import com.fenriro.sdk.audiobrowser.domain.Mapper

class RequestTracksMapper(
    private val apiExceptionParser: ApiExceptionParser,
) : Mapper<RequestTrackResponse, List<GenerateTrackTask>> {
    override fun map(params: RequestTrackResponse): Result<List<GenerateTrackTask>> {
        return if (params.data != null) {
            // An empty tasks list still gives Result.Data with an empty list; tasks keep the
            // response's order.
            Result.Data(params.data.tasks.map { task ->
                GenerateTrackTask(
                    taskId = task.taskId,
                    status = GenerateStatus.getByCode(task.statusCode),
                    trackUrl = task.url,
                )
            })
        } else if (params.error != null) {
            Result.Failure(
                apiExceptionParser.parse(ApiException(params.error.code, params.error.text))
            )
        } else {
            Result.Failure(TrackLoadingException.Unknown())
        }
    }
}
