/*
 * Koin factory that builds FFmpegAudioProcessor and gives it the one dependency its constructor
 * takes, found in the scope by type.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.ve.processing.FFmpegAudioProcessor

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FFmpegAudioProcessorDefinition : (Scope, ParametersHolder) -> FFmpegAudioProcessor {
    override fun invoke(scope: Scope, params: ParametersHolder): FFmpegAudioProcessor {
        return FFmpegAudioProcessor(scope.get())
    }
}
