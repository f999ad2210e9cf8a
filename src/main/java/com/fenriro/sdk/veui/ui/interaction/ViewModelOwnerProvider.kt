/*
 * Returns the given fragment itself, for places that expect a ViewModelStoreOwner producer.
 */
package com.fenriro.sdk.veui.ui.interaction

import androidx.fragment.app.Fragment

class ViewModelOwnerProvider(
    private val fragment: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
