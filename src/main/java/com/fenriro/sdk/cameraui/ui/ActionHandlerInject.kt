/*
 * Provides a lazy ActionHandler delegate resolved from the caller's Koin scope, passing through
 * the optional qualifier and parameters.
 */
package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.core.domain.ActionHandler
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Lazily resolves the [ActionHandler] from the Koin scope.
 */
internal fun ComponentCallbacks.actionHandlerInject(
    qualifier: Qualifier? = null,
    parameters: (() -> ParametersHolder)? = null
): Lazy<ActionHandler> {
    return lazy {
        // Resolution waits until the value is first read.
        getKoinScope().get(qualifier, parameters)
    }
}
