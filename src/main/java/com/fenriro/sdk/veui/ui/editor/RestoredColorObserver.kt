/*
 * Observer for restored-color events that stores the event's content in a shared reference and
 * recomputes the color effects from it and the last checkable colors.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.MediatorLiveData
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ui.Event
import kotlin.jvm.internal.Ref

internal class RestoredColorObserver(
    private val lastRestoredColor: Ref.ObjectRef<String?>,
    private val lastCheckableColors: Ref.ObjectRef<List<CheckableArEffect>?>,
    private val viewModel: EditorViewModel,
    private val colorsLiveData: MediatorLiveData<List<CheckableArEffect>>
) : Function1<Event<String>, Unit> {

    override fun invoke(event: Event<String>) {
        // Whatever contentIfNotHandled returns, null included, replaces the stored color before
        // the recompute runs.
        lastRestoredColor.element = event.contentIfNotHandled
        EditorViewModel.updateColorEffects(
            lastCheckableColors,
            lastRestoredColor,
            viewModel,
            colorsLiveData
        )
    }
}
