package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.editor.v2.VideoPreviewV2ViewModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition for VideoPreviewV2ViewModel; parametersHolder is never read.
 */
internal object VideoPreviewV2ViewModelDefinition : (Scope, ParametersHolder) -> VideoPreviewV2ViewModel {
    /**
     * All seven dependencies resolve by type alone, so a missing binding fails when this view model
     * is created.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): VideoPreviewV2ViewModel = VideoPreviewV2ViewModel(
        mediaResolutionProvider = scope.get(),
        mediaSizeResolver = scope.get(),
        videoPlayerStateHelper = scope.get(),
        effectsManager = scope.get(),
        timelineManager = scope.get(),
        aspectRatioProvider = scope.get(),
        exportHelper = scope.get(),
    )
}
