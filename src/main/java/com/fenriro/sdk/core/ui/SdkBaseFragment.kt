package com.fenriro.sdk.core.ui

import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.ui.ext.addSystemWindowMargins
import com.fenriro.sdk.core.ui.ext.doOnApplyWindowInsets

/**
 * Base of the SDK screens. The activity draws behind the system bars, so each screen names the
 * views that must keep clear of them in [viewsToApplyInsets]; those get the system window insets
 * as margins. [onApplyInsets] sees every insets change.
 */
abstract class SdkBaseFragment : Fragment {

    constructor() : super()

    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

    protected open val viewsToApplyInsets: Sequence<View?>
        get() = emptySequence()

    protected open val onApplyInsets: (WindowInsets) -> Unit = {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.doOnApplyWindowInsets { insets ->
            viewsToApplyInsets.forEach { it?.addSystemWindowMargins(insets) }
            onApplyInsets(insets)
        }
    }

    /**
     * Brings the screen back to its default state, for example when a screen shown over it
     * closes.
     */
    open fun resetState() {}
}
