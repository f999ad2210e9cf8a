/*
 * Observer that stores the newest list of checkable color effects in a shared reference and then
 * recomputes the color effects, alongside RestoredColorObserver, which takes the same kinds of
 * references.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.MediatorLiveData
import com.fenriro.sdk.core.effects.CheckableArEffect
import kotlin.jvm.internal.Ref

internal class CheckableColorsObserver(
    private val lastCheckableColors: Ref.ObjectRef<List<CheckableArEffect>?>,
    private val lastRestoredColor: Ref.ObjectRef<String?>,
    private val viewModel: EditorViewModel,
    private val colorsLiveData: MediatorLiveData<List<CheckableArEffect>>
) : Function1<List<CheckableArEffect>, Unit> {

    override fun invoke(element: List<CheckableArEffect>) {
        // The list is stored before the recompute, so updateColorEffects sees it together with
        // whatever restored color the other reference holds.
        lastCheckableColors.element = element
        EditorViewModel.updateColorEffects(lastCheckableColors, lastRestoredColor, viewModel, colorsLiveData)
    }
}
