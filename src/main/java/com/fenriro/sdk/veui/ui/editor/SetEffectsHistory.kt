/*
 * Hands a stack of effect snapshots, each an ArrayList of timeline entry positions, to the editor
 * overlay view, passing the same stack object it receives.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition

import java.util.ArrayList
import java.util.Stack

internal class SetEffectsHistory(
    private val binding: FragmentEditorBinding
) : (Stack<ArrayList<TimeLineEntryPosition>>) -> Unit {
    override fun invoke(it: Stack<ArrayList<TimeLineEntryPosition>>) {
        binding.editorOverlayView.setEffectsHistory(it)
    }
}
