/*
 * Builds a one-line log summary of a TrackStatusResponse, counting in-progress and done tasks
 * among the requested ids; also declares the REQUEST_TRACK_STATUS constant.
 */
package com.fenriro.sdk.audiobrowser.mubert

const val REQUEST_TRACK_STATUS = "TrackStatus"

fun TrackStatusResponse.debugInfo(requestedTaskIds: Set<String>): String {
    return if (error == null) {
        // Null data is treated the same as an empty task list.
        val tasks = data?.tasks ?: emptyList()
        val reqTasks = tasks.filter { requestedTaskIds.contains(it.taskId) }
        val progressCount = reqTasks.filter { it.statusCode == GenerateStatus.IN_PROGRESS.code }.size
        val doneCount = reqTasks.filter { it.statusCode == GenerateStatus.DONE.code }.size
        // Emptiness is tested on all returned tasks, not just the requested ones. If only
        // unrequested ids come back, the result is "inProgress : 0, done : 0".
        if (tasks.isEmpty())
            "List of tasks is empty"
        else
            "inProgress : $progressCount, done : $doneCount"
    } else
        "Error: $error"
}
