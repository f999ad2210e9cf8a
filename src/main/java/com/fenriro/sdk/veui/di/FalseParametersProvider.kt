/*
 * Returns a new Koin parameter holder on each call, and its only value is false.
 */
package com.fenriro.sdk.veui.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

internal object FalseParametersProvider: () -> ParametersHolder {
    override fun invoke(): ParametersHolder {
        return parametersOf(false)
    }
}
