/*
 * Wires a VideoEditorV2ViewModel for Koin from twenty-two dependencies taken from the calling
 * scope. Most resolve by type alone, but four go through named qualifiers and must match a binding
 * registered under that exact name. The media data provider is also built with an empty parameter
 * list.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2ViewModel

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object VideoEditorV2ViewModelDefinition : (Scope, ParametersHolder) -> VideoEditorV2ViewModel {
    /**
     * A qualifier string that differs from the name at its declaration makes resolution fail when
     * this view model is created. androidContext() likewise needs a context registered at Koin
     * startup. The caller's parameters are not forwarded.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): VideoEditorV2ViewModel = VideoEditorV2ViewModel(
        mediaResolutionProvider = scope.get(),
        mediaSizeResolver = scope.get(),
        confirmationDialogProvider = scope.get(),
        context = scope.androidContext(),
        editorConfig = scope.get(),
        thumbAspectProvider = scope.get(),
        aspectsProvider = scope.get(),
        timelineDurationFormatter = scope.get(named("editorV2DurationFormatter")),
        videoPlayerHelper = scope.get(),
        exportHelper = scope.get(),
        thumbsHelper = scope.get(),
        mediaContentProvider = scope.get(named("mediaDataProvider")) { parametersOf() },
        timelineManager = scope.get(),
        textHelper = scope.get(),
        musicTrackProvider = scope.get(named("musicTrackProvider")),
        trackDataValidator = scope.get(),
        captionsProcess = scope.get(),
        sessionHelper = scope.get(),
        voiceRecorderHelper = scope.get(),
        advancedAudioVolumeParamsProvider = scope.get(),
        extraBundle = scope.get(named("audioBrowserExtraBundle")),
        effectsManager = scope.get()
    )
}
