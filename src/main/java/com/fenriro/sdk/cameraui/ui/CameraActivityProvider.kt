/*
 * Returns the fragment's current host activity on each call; requireActivity throws when the
 * fragment is not attached.
 */
package com.fenriro.sdk.cameraui.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class CameraActivityProvider(private val fragment: Fragment) : () -> FragmentActivity {
    override fun invoke() = fragment.requireActivity()
}
