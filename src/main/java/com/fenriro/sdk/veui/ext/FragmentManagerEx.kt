/*
 * Finds, pops and removes fragments by tag.
 */
package com.fenriro.sdk.veui.ext

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.veui.ui.editor.EditorFragment

internal fun FragmentManager.popFragmentByTag(tag: String): Boolean {
    // Inclusive popping removes the entry with this tag and every entry above it, synchronously.
    // The result is false when nothing was popped.
    return popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
}

internal fun FragmentManager.removeFragment(fragment: Fragment?) =
    fragment?.let {
        beginTransaction().remove(it).commit()
    }

internal fun FragmentManager.getEditorFragment() =
    findFragmentBy("EditorFragment", EditorFragment::class.java)

internal fun <T : Fragment> FragmentManager.findFragmentBy(tag: String, clazz: Class<T>): T? {
    val fragment = findFragmentByTag(tag)
    return if (fragment != null) {
        // Throws ClassCastException when a fragment with this tag exists but is not of clazz.
        clazz.cast(fragment)
    } else {
        null
    }
}
