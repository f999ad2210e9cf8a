/*
 * Koin factory that binds the AutoCutMusicHelper type to a FenriroAutoCutMusicHelper instance.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.veui.data.autocut.FenriroAutoCutMusicHelper

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AutoCutMusicHelperDefinition : (Scope, ParametersHolder) -> AutoCutMusicHelper {
    override fun invoke(scope: Scope, params: ParametersHolder): AutoCutMusicHelper {
        // All three arguments are looked up by type in the same scope, and the parameter holder is
        // never read.
        return FenriroAutoCutMusicHelper(
            scope.get(),
            scope.get(),
            scope.get()
        )
    }
}
