/*
 * Action for the start of the enter animation: it shows the interaction container, then each list
 * view only if the fragment's flag for it is set, then every view in topViewsToAnimate.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.view.View

import com.fenriro.sdk.veui.databinding.FragmentEditorInteractionOnVideoBinding

internal class EnterAnimationStartAction(
    private val binding: FragmentEditorInteractionOnVideoBinding,
    private val fragment: InteractionOnVideoFragment
) : () -> Unit {
    override fun invoke() {
        binding.editorInteractionViewContainer.visibility = View.VISIBLE
        // When a flag is false, the drawable pager or interest list keeps whatever visibility it
        // already had.
        if (fragment.applyDrawableAdapter) binding.editorInteractionDrawableViewPager.visibility = View.VISIBLE
        if (fragment.applyInterestAdapter) binding.interactionInterestRecyclerView.visibility = View.VISIBLE
        fragment.topViewsToAnimate.forEach { it.visibility = View.VISIBLE }
    }
}
