/*
 * Clears earlier captions audio, then uploads the given videos for captioning in the current
 * captions language.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import androidx.lifecycle.viewModelScope

import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.ve.domain.VideoRecordRange

internal suspend fun VideoEditorV2ViewModel.prepareCaptionsProcessingCoroutine(videos: List<VideoRecordRange>) {
    // The upload starts only after the clearing has completed.
    clearPreviousCaptionsAudioAsync().await()

    SdkLogger.debug("VEV2VM", "Prepare initial captions")

    captionsProcess.upload(
        scope = viewModelScope, language = effectsManager.getCaptionsLanguage(), data = videos
    )
}
