/*
 * Rebuilds the editor's effects from the saved session: it reads the serialized effects and clears
 * current effects, object effects and history. It then recreates mask, visual, object, auto-cut
 * and music effects and adds them to the repository. A wait job starts first and is cancelled at
 * the end, when the waiting state becomes EffectsLoaded. isEffectRestorationInProgress stays set
 * meanwhile, so putLutEffectCoroutine skips posting its own state, and one AppliedEffectsState is
 * posted at the end.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.veui.data.session.SerializableObjectEffect
import com.fenriro.sdk.veui.data.session.toEditorMusicEffect
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun EditorViewModel.restoreEffectsCoroutine() {

    // Cancelling an earlier wait job keeps only one running when restores overlap.
    effectsWaitLoadingJob?.cancel()
    // The job runs in viewModelScope, not as a child of this call, so it outlives this function
    // unless it is cancelled at the end.
    effectsWaitLoadingJob = viewModelScope.launch(EmptyCoroutineContext) {
        restoreEffectsWaitLoading()
    }

    // This is set before any effect is created, so LUT effects added meanwhile do not post partial
    // state.
    isEffectRestorationInProgress.set(true)
    sessionHelper.getSessionFile()
    val serializedEditorEffects = sessionHelper.getEditorEffects()
    // The view model keeps the deserialized effects for use outside this function.
    serializedEffects = serializedEditorEffects

    // Clearing and rebuilding happen on the main dispatcher, so the restore replaces the current
    // effects instead of merging with them.
    withContext(CoroutineDispatcherProvider.Main) {
        // Clear all effects
        effectsRepository.resetEffects()
        removeAllObjectEffects()
        clearEffectsHistoryStack()
        // Saved video volume is applied to the player directly, not through the repository.
        playerStateHelper.setVideoVolume(serializedEditorEffects.videoVolume)

        // A saved color effect is not added here; only its uri is posted as a one-shot event, and
        // nothing is posted when colorV1 is null.
        serializedEditorEffects.colorV1?.let {
            restoredColorEffectData.postValue(Event(it.uri))
        }

        val allEffects = arrayListOf<TypedTimedEffect<*>>()
        // Visuals of type 4 go only to mask deserialization and are excluded from the list below.
        val maskEffects = serializedEditorEffects.visuals
            .filter { effect -> effect.type == 4 }

        maskEffectsDeserialization.setEffects(maskEffects)

        // subtract returns a set, so non-mask visuals that are equal collapse into one while
        // keeping first-seen order; visuals that fail to convert are dropped.
        allEffects += serializedEditorEffects.visuals
            .subtract(maskEffects.toSet()).mapNotNull { convertToTypedEffect(it) }

        val autoCutEffects = serializedEditorEffects.autocut.effects
            .mapNotNull { convertToVisualTimedEffectAutoCut(it) }

        // We need to restore object effects - strictly sequentially from array
        serializedEditorEffects.objects.sortedBy { it.creationTimestampMs }.forEach {
            when (it) {
                is SerializableObjectEffect.Sticker -> {
                    val stickerEffect = putStickerEffect(
                        it.uuid,
                        it.uri,
                        it.coordinatesParams,
                        it.title,
                        it.startOnTimelineMs,
                        it.effectDurationMs,
                        it.timelineIndex,
                        it.creationTimestampMs,
                        it.isHiRes,
                        it.hiResUrl
                    )
                    // A sticker that could not be recreated yields null and is skipped.
                    stickerEffect?.let { stickerEffect -> allEffects.add(stickerEffect) }
                }

                is SerializableObjectEffect.Text -> {
                    val textEffect = restoreTextEffect(it)
                    textEffect?.let { textEffect -> allEffects.add(textEffect) }
                }

                is SerializableObjectEffect.Blur -> {
                    // A blur is recreated only when its mask bitmap loads; otherwise, like a null
                    // putBlurEffect result, it is skipped.
                    val blurBitmap = getBlurMaskBitmap(it)
                    blurBitmap?.let { blurBitmap ->
                        putBlurEffect(
                            it.uuid,
                            blurBitmap,
                            it.coordinatesParams,
                            it.startOnTimelineMs,
                            it.effectDurationMs,
                            it.timelineIndex,
                            it.creationTimestampMs,
                            it.title,
                            it.titleIndex,
                            it.type,
                            it.squareSize
                        )
                    }?.let { blurEffect -> allEffects.add(blurEffect) }
                }
            }
        }

        // Auto-cut effects are added through their own repository call, separate from allEffects.
        effectsRepository.addAutoCutEffects(autoCutEffects)

        // Saved music is converted against editorEffects and replaces the repository's music
        // effects.
        val music = serializedEditorEffects.musics.toEditorMusicEffect(editorEffects)
        effectsRepository.musicEffects = music

        // Register effects of drawable types 1 and 3 with the action effects helper
        allEffects.filter { it.drawable.type == 3 || it.drawable.type == 1 }
            .forEach { visualTimedEffect ->
                actionEffectsHelper?.put(
                    visualTimedEffect.drawable,
                    visualTimedEffect.drawable.type
                )
            }

        // All collected effects are added in one call, after helper registration.
        effectsRepository.addEffects(allEffects)

        // The flag is cleared before posting, so later LUT additions publish state again.
        isEffectRestorationInProgress.set(false)
        if (!isEffectRestorationInProgress.get()) {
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

        // Loading is complete, so the wait job started above is no longer needed.
        effectsWaitLoadingJob?.cancel()
        _waitingState.value = EditorViewModel.WaitingState.EffectsLoaded
    }
}
