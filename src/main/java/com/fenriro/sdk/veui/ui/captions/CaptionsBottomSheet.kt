package com.fenriro.sdk.veui.ui.captions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.ObjectEffectEditorViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The captions of the text and sticker editor, one line each with its text, under the editor's
 * player: tapping a line selects its caption; Done closes the sheet.
 */
class CaptionsBottomSheet : BottomSheetDialogFragment() {

    private val viewModel by sharedViewModel<ObjectEffectEditorViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { setText(R.string.captions_editing) })
            addView(LinearLayout(context).apply { orientation = LinearLayout.VERTICAL })
            addView(Button(context).apply {
                setText(R.string.editor_done)
                setOnClickListener { dismiss() }
            })
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = (view as LinearLayout).getChildAt(1) as LinearLayout
        viewModel.captionsData.observe(viewLifecycleOwner) { captions ->
            list.removeAllViews()
            captions.forEach { caption ->
                list.addView(TextView(requireContext()).apply {
                    text = caption.appearanceParams.text
                    setOnClickListener { viewModel.selectEffect(caption) }
                })
            }
        }
    }

    override fun onStart() {
        super.onStart()
        updatePeekHeight(requireArguments().getInt(PEEK_HEIGHT))
    }

    fun updatePeekHeight(peekHeight: Int) {
        val sheet = dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) ?: return
        BottomSheetBehavior.from(sheet).peekHeight = peekHeight
        sheet.layoutParams = sheet.layoutParams.apply { height = requireArguments().getInt(MAX_HEIGHT) }
    }

    companion object {
        private const val PEEK_HEIGHT = "PEEK_HEIGHT"
        private const val MAX_HEIGHT = "MAX_HEIGHT"

        @JvmStatic
        fun newInstance(peekHeight: Int, maxHeight: Int) = CaptionsBottomSheet().apply {
            arguments = bundleOf(PEEK_HEIGHT to peekHeight, MAX_HEIGHT to maxHeight)
        }
    }
}
