/*
 * Predicate that accepts an effect whose effect Uri equals the Uri given at construction.
 */
package com.fenriro.sdk.veui.domain

import android.net.Uri

import com.fenriro.sdk.core.effects.Effect

internal class TransitionEffectUriMatcher(private val checked: Uri) : (Effect) -> Boolean {
    override fun invoke(effect: Effect): Boolean = effect.effectUri == checked
}
