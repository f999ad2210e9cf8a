/*
 * Resolves an InteractionOnVideoAppearanceParamsProvider from the Koin scope of the given Android
 * component. It is wrapped as a no-argument function, so the lookup runs only when invoked.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.content.ComponentCallbacks

import com.fenriro.sdk.veui.ui.InteractionOnVideoAppearanceParamsProvider

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AppearanceParamsProviderLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> Any? {
    override fun invoke(): Any? {
        // The result is typed Any?, so callers must cast it themselves; qualifier and parameters
        // are passed to Koin unchanged and may be null.
        return callbacks.getKoinScope().get<Any?>(
            InteractionOnVideoAppearanceParamsProvider::class,
            qualifier,
            parameters
        )
    }
}
