/*
 * Hands restored effects to the effects manager for preparation at the preferred video size.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.ve.effects.TimedEffect

internal suspend fun VideoEditorV2ViewModel.restoreEffectsCoroutine(restoredEffects: List<TimedEffect>) {
    effectsManager.prepareHeavyEffects(
        restoredEffects = restoredEffects, preferredVideoSize = preferredVideoSize
    )
}
