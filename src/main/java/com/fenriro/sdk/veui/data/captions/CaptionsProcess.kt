package com.fenriro.sdk.veui.data.captions

import com.fenriro.sdk.veui.captions.CaptionsData
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.captions.CaptionsProcessStatus
import com.fenriro.sdk.ve.domain.VideoRecordRange
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException

/**
 * Makes captions of the editor's videos: [captionsProcessor] tells whether it can, [upload] sends
 * the videos' sound to the captions service, [transcribe] waits for its lines.
 */
class CaptionsProcess(
    val captionsProcessor: CaptionsProcessor,
    private val captionsLoader: CaptionsLoader
) {
    private var uploadResult: Deferred<List<CaptionsData>>? = null
    private var transcribeJob: Job? = null

    /** Each change of status, told to those listening then (none is replayed). */
    private val _statusFlow = MutableSharedFlow<CaptionsProcessStatus>(extraBufferCapacity = 8)
    val statusFlow: SharedFlow<CaptionsProcessStatus> = _statusFlow

    /** Above 0 while the captions are being made, 0 once they are done. */
    private val _animatedProgressFlow = MutableStateFlow(0)
    val animatedProgressFlow: StateFlow<Int> = _animatedProgressFlow

    /** The lines of the last transcription that succeeded. */
    var captions: List<CaptionsData> = emptyList()
        private set

    /** Sends each video's file to the service; a new upload replaces one still running. */
    fun upload(scope: CoroutineScope, language: CaptionsLanguage, data: List<VideoRecordRange>) {
        uploadResult?.cancel()
        uploadResult = scope.async(Dispatchers.IO) {
            data.flatMap { video -> captionsLoader.load(File(requireNotNull(video.sourceUri.path)), language) }
        }
    }

    /** Waits for the last upload's lines and tells how it ended through [statusFlow]. */
    fun transcribe(scope: CoroutineScope) {
        transcribeJob?.cancel()
        transcribeJob = scope.launch {
            _statusFlow.emit(CaptionsProcessStatus.InProgress)
            _animatedProgressFlow.value = 1
            val status = try {
                captions = awaitLastUpload()
                if (captions.isEmpty()) CaptionsProcessStatus.NoSpeechRecognized else CaptionsProcessStatus.Success
            } catch (e: CancellationException) {
                throw e
            } catch (e: IOException) {
                CaptionsProcessStatus.NoInternetConnection
            } catch (e: Exception) {
                CaptionsProcessStatus.Failure
            }
            _animatedProgressFlow.value = 0
            _statusFlow.emit(status)
        }
    }

    /** Drops the running upload and transcription. */
    fun stop() {
        uploadResult?.cancel()
        uploadResult = null
        transcribeJob?.cancel()
        _animatedProgressFlow.value = 0
        _statusFlow.tryEmit(CaptionsProcessStatus.Idle)
    }

    private suspend fun awaitLastUpload(): List<CaptionsData> {
        while (true) {
            val upload = requireNotNull(uploadResult)
            try {
                return upload.await()
            } catch (e: CancellationException) {
                if (upload === uploadResult || !currentCoroutineContext().isActive) throw e
            }
        }
    }
}
