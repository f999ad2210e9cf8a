/*
 * Builds a LUT drawable for an ArEffect and adds it to the repository as a visual timed effect.
 * Unless a restore is running, it then republishes the applied-effects flags read back from the
 * repository.
 */
package com.fenriro.sdk.veui.ui.editor

import android.net.Uri
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Creates the LUT effect drawable asynchronously, adds it as a visual timed effect
 * and publishes the applied effects state unless effects are being restored.
 */
internal suspend fun EditorViewModel.putLutEffectCoroutine(effect: ArEffect) {
    // coroutineScope suspends until the async child finishes and rethrows any failure from
    // drawable creation.
    coroutineScope {
        val effectDrawable = async {
            createLutEffectDrawable(effect, this@putLutEffectCoroutine)
        }

        effectsRepository.addEffect(VisualTimedEffect(effectDrawable.await(), uri = Uri.parse(Uri.parse(effect.uri).path ?: effect.uri)))
        // While a restore runs, the restore posts the state once at its end instead.
        if (isEffectRestorationInProgress.get()) return@coroutineScope

        appliedEffectsStateData.postValue(
            EditorViewModel.AppliedEffectsState(
                effectsRepository.containsColorEffect(),
                effectsRepository.containsTimeEffect(),
                effectsRepository.containsVisualEffect(),
                effectsRepository.containsMaskEffect(),
                appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                effectsRepository.containsTextEffect(),
                effectsRepository.containsStickerEffect(),
                containsInteractionEffect(),
                effectsRepository.containsBlurEffect(),
                effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                containsAutoCutEffects(),
                canShowCaptions,
            )
        )
    }
}
