/*
 * Builds a VideoPlayerStateHelper for Koin from the player provider and the media resolution and
 * size services, all resolved by type.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VideoPlayerStateHelperDefinition : (Scope, ParametersHolder) -> VideoPlayerStateHelper {
    /**
     * Parameters passed by the caller are ignored.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): VideoPlayerStateHelper = VideoPlayerStateHelper(
        videoPlayerProvider = scope.get(),
        mediaResolutionProvider = scope.get(),
        mediaSizeResolver = scope.get(),
    )
}
