/*
 * Function object that creates a fresh IntensityUtils bound to the application on every call.
 */
package com.fenriro.sdk.pe.editor

import android.app.Application

import com.fenriro.sdk.pe.utils.IntensityUtils

class IntensityUtilsProvider(private val app: Application) : () -> IntensityUtils {
    override operator fun invoke(): IntensityUtils {
        return IntensityUtils(app)
    }
}
