package com.fenriro.sdk.ve.data.autocut

import java.io.File

/**
 * Progress of an auto cut track download; progress is in percent. Not sealed: observers handle
 * only the states they care about.
 */
abstract class DownloadState {
    object Started : DownloadState()
    data class Progress(val trackId: String, val progress: Int) : DownloadState()
    data class Success(val trackId: String, val file: File) : DownloadState()
    data class Error(val trackId: String, val message: String?) : DownloadState()
}
