/*
 * Resolves an ImageLoader from the Koin scope of the given component on each call, passing the
 * optional qualifier and parameter producer through unchanged.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.content.ComponentCallbacks

import com.fenriro.sdk.core.domain.ImageLoader

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ImageLoaderProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ImageLoader {
    override fun invoke(): ImageLoader = callbacks.getKoinScope().get(
        clazz = ImageLoader::class,
        qualifier = qualifier,
        parameters = parameters
    )
}
