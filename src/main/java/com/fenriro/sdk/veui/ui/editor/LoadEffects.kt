/*
 * Points effectsData at one effect list, chosen by a numeric type id. For AR masks, a one-shot
 * observer waits for the first mask list and fixes its order with local effects first. It then
 * adds the mask data as a source, so later updates keep that order. Visual and time effects are
 * awaited and set once.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.Observer
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ext.sortWithOrder
import com.fenriro.sdk.veui.ui.EffectsData

internal suspend fun EditorViewModel.loadEffects(effectTypeId: Int) {
    // Removing the mask source first stops repeated calls from stacking observers; an id that is
    // not handled leaves effectsData empty of mask updates.
    effectsData.removeSource(arEffectHandler.arMasksData)
    when (effectTypeId) {
        // AR masks
        1001 -> {
            val maskData = arEffectHandler.arMasksData
            val observer = object : Observer<List<Effect>> {
                override fun onChanged(value: List<Effect>) {
                    // The observer removes itself on the first value, so the order is captured
                    // only once.
                    maskData.removeObserver(this)

                    // Bring 'local' effects to the top
                    val initialMasksOrder = value
                        .sortedWith { o1: Effect, o2: Effect -> (o2.isLocal).compareTo(o1.isLocal) }
                        .map { it.title }

                    var scrollToPosition = true
                    effectsData.addSource(arEffectHandler.arMasksData) {
                        effectsData.value = EffectsData(
                            it.sortWithOrder(initialMasksOrder) { effect -> effect.title },
                            scrollToPosition
                        )
                        // Only the first emission after loading asks the list to scroll.
                        scrollToPosition = false
                    }
                }
            }

            maskData.observeForever(observer)
        }

        // Visual effects
        2001 -> {
            effectsData.value = EffectsData(
                getVisualEffectsAsync().await(),
                false
            )
        }

        // Time effects
        2002 -> {
            effectsData.value = EffectsData(
                getTimeEffectsAsync().await(),
                false
            )
        }
    }
}
