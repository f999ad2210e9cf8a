package com.fenriro.sdk.veui.data.captions

import com.fenriro.sdk.veui.captions.CaptionsData
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.ve.domain.VideoRecordRange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import java.io.File

/**
 * Makes captions of the editor's videos: [captionsProcessor] tells whether it can, [upload] sends
 * the videos' sound to the captions service.
 */
class CaptionsProcess(
    val captionsProcessor: CaptionsProcessor,
    private val captionsLoader: CaptionsLoader
) {
    private var uploadResult: Deferred<List<CaptionsData>>? = null

    /** Sends each video's file to the service; a new upload replaces one still running. */
    fun upload(scope: CoroutineScope, language: CaptionsLanguage, data: List<VideoRecordRange>) {
        uploadResult?.cancel()
        uploadResult = scope.async(Dispatchers.IO) {
            data.flatMap { video -> captionsLoader.load(File(requireNotNull(video.sourceUri.path)), language) }
        }
    }
}
