/*
 * Starts downloading the effect held by a checkable effect, passing the view model's coroutine
 * scope to the effects manager.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import androidx.lifecycle.viewModelScope

import com.fenriro.sdk.core.effects.CheckableEffect

internal suspend fun VideoEditorV2ViewModel.downloadEffectCoroutine(checkableEffect: CheckableEffect) {
    effectsManager.downloadEffect(checkableEffect.effect, viewModelScope)
}
