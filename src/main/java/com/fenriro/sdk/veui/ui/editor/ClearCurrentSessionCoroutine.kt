/*
 * Resets the editor session by clearing volumes, effects, auto-cut effects and the current
 * auto-cut track, then the session itself, and afterwards puts back only camera-track music
 * effects.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.veui.data.session.SerializableAutoCutThemes
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import kotlinx.coroutines.withContext

internal suspend fun EditorViewModel.clearCurrentSessionCoroutine() {
    effectsRepository.resetVolumes()
    // Turned off before any reset below runs, and it is not turned back on in this function.
    effectsSerializationEnabled = false
    if (containEffects()) {
        resetEffects()
    }
    if (effectsRepository.containsAutoCutEffects()) {
        effectsRepository.clearAutoCutEffects()
        // Only the track deletion switches to the main dispatcher; the other steps stay on the
        // caller's context.
        withContext(CoroutineDispatcherProvider.main) { deleteCurrentAutoCutTrack() }
    }
    // Camera tracks survive the session reset
    val cameraTrackEffects = sessionProvider.getMusicEffects().filter { it.type == MusicEffectType.CAMERA_TRACK }
    // Outside drafts mode the stored editor session is cleared; in drafts mode only the auto-cut
    // themes are replaced with an empty list and zero.
    if (!isDraftsMode())
        sessionHelper.clearEditorSession()
    else {
        sessionHelper.setAutoCutThemes(SerializableAutoCutThemes(0, emptyList()))
    }
    sessionProvider.clearSession()
    // The filter ran before clearSession, so the captured camera tracks are restored here.
    sessionProvider.setMusicEffects(cameraTrackEffects)
}
