/*
 * Provides a lazy CameraTimerAnimationProvider delegate for Android components, resolved from the
 * component's Koin scope with the given optional qualifier and parameters.
 */
package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.cameraui.data.CameraTimerAnimationProvider
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal fun ComponentCallbacks.cameraTimerAnimationProviderInject(
    qualifier: Qualifier? = null,
    parameters: (() -> ParametersHolder)? = null
): Lazy<CameraTimerAnimationProvider> {
    return lazy {
        // Lookup runs only when the value is first read.
        getKoinScope().get(qualifier = qualifier, parameters = parameters)
    }
}
