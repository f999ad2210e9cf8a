/*
 * Koin factory that binds EditorSessionHelper to InternalEditorSessionHelper and wires sixteen
 * constructor arguments. Most are looked up by type. One dependency is built with the Android
 * context as its parameter, and the audio track holder is resolved only later.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.data.session.InternalEditorSessionHelper

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

internal object EditorSessionHelperDefinition : (Scope, ParametersHolder) -> EditorSessionHelper {
    override fun invoke(scope: Scope, params: ParametersHolder): EditorSessionHelper {
        // AudioTrackHolder is wrapped in lazy, so the scope resolves it on the first read of the
        // Lazy's value rather than when the helper is built.
        return InternalEditorSessionHelper(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get {
                // This fourth dependency receives the Android context as a Koin parameter, so its
                // own definition has to read that parameter.
                parametersOf(scope.androidContext())
            },
            scope.get(),
            scope.get(),
            lazy { scope.get<AudioTrackHolder>() },
            scope.get(),
            scope.androidContext(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
    }
}
