/*
 * Koin definition that binds TimelineViewProvider to a new VideoEditorV2TimelineViewProvider with
 * no dependencies, so callers asking for the interface receive this concrete class.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2TimelineViewProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TimelineViewProviderDefinition : Function2<Scope, ParametersHolder, TimelineViewProvider> {
    override fun invoke(scope: Scope, params: ParametersHolder): TimelineViewProvider {
        return VideoEditorV2TimelineViewProvider()
    }
}
