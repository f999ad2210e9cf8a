/*
 * Creates the screen's view binding from the fragment's existing root view. requireView throws if
 * the fragment has no view yet, so invoke this only after the view is created.
 */
package com.fenriro.sdk.veui.ui.interaction

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

import com.fenriro.sdk.veui.databinding.FragmentEditorInteractionOnVideoBinding

class FragmentBindingFactory : (Fragment) -> ViewBinding {
    override fun invoke(fragment: Fragment): ViewBinding {
        return FragmentEditorInteractionOnVideoBinding.bind(fragment.requireView())
    }
}
