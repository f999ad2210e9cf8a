/*
 * Predicate that accepts an effect whose preview Uri equals the Uri given at construction.
 */
package com.fenriro.sdk.veui.domain

import android.net.Uri

import com.fenriro.sdk.core.effects.Effect

internal class VisualEffectPreviewUriMatcher(private val previewUri: Uri) : (Effect) -> Boolean {
    override fun invoke(effect: Effect): Boolean = effect.previewUri == previewUri
}
