/*
 * Creates a TextHelper for Koin, passing the application's context and resolving its nine other
 * dependencies by type from the scope.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.editing.TextHelper

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TextHelperDefinition : (Scope, ParametersHolder) -> TextHelper {
    /**
     * androidApplication() only works if the application was registered with Koin at startup, and
     * its application context is never an Activity; the caller's parameters are unused.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): TextHelper = TextHelper(
        context = scope.androidApplication().applicationContext,
        textOnVideoColorProvider = scope.get(),
        typefaceProvider = scope.get(),
        timelineManager = scope.get(),
        editorConfig = scope.get(),
        colorProvider = scope.get(),
        textStyles = scope.get(),
        textRenderManager = scope.get(),
        videoPlayerHelper = scope.get(),
        effectsManager = scope.get(),
    )
}
