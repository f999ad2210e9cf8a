package com.fenriro.sdk.veui.ui.text

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.params.TextOnMaskInfo
import com.fenriro.sdk.veui.R
import org.koin.android.ext.android.inject

/**
 * Text for an AR mask that shows text: on Done the text goes to the camera's effect player, which
 * hands it to the current mask, and the screen closes back to the camera.
 */
class TextOnMaskFragment : Fragment(R.layout.fragment_text_on_mask) {

    companion object {
        const val TAG = "TextOnMaskFragment"

        @JvmStatic
        fun newInstance() = TextOnMaskFragment()
    }

    private val effectPlayerProvider: AREffectPlayerProvider by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val input = view.requireViewById<EditText>(R.id.textOnMaskInput)
        view.requireViewById<View>(R.id.textOnMaskDoneButton).setOnClickListener {
            effectPlayerProvider.provideCameraEffectPlayer()
                ?.setTextOnMask(TextOnMaskInfo(input.text.toString()))
            parentFragmentManager.popBackStack()
        }
    }
}
