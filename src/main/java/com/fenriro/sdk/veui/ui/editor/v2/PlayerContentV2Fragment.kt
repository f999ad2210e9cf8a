package com.fenriro.sdk.veui.ui.editor.v2

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.veui.databinding.ViewPlayerContentV2Binding
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * A V2 editor screen over the editor's player: its layout holds view_player_content_v2 (the player
 * surface and the effects board), bound as mergeBinding under the root that the screen gives.
 */
abstract class PlayerContentV2Fragment(@LayoutRes layoutId: Int) : SdkBaseFragment(layoutId) {

    internal val viewModel: VideoPreviewV2ViewModel by viewModel()

    internal lateinit var mergeBinding: ViewPlayerContentV2Binding
        private set

    /** The view that holds the player content. */
    abstract fun provideBindingRoot(): View

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mergeBinding = ViewPlayerContentV2Binding.bind(provideBindingRoot())
    }

    /** Goes back to the screen below. */
    internal fun close() {
        parentFragmentManager.popBackStack()
    }
}
