/*
 * Koin factory that builds a Bundle with a single Boolean entry, EXTRA_ENABLE_LOCAL, taken from
 * the binding named useLocalAudioBrowserIfV1.
 */
package com.fenriro.sdk.veui.di

import android.os.Bundle

import androidx.core.os.bundleOf

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object ExtraEnableLocalBundleDefinition : (Scope, ParametersHolder) -> Bundle {
    override fun invoke(scope: Scope, params: ParametersHolder): Bundle {
        // Resolution throws if no Boolean is bound under that qualifier.
        return bundleOf(
            "EXTRA_ENABLE_LOCAL" to scope.get<Boolean>(
                named("useLocalAudioBrowserIfV1")
            )
        )
    }
}
