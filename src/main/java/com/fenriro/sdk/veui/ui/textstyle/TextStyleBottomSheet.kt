/*
 * Shows a bottom sheet of text style groups and a three-column grid of text styles, passing each
 * selection to the shared editor view model. A picked style is turned into an updated text effect
 * and sent straight to the host's change handler, so the edit is visible at once. Done keeps the
 * result, while Close and Back resend the view model's previous effect before dismissing. The
 * sheet is sized from arguments set by newInstance: a background at maxHeight passes its touches
 * on to the activity, and a container at peekHeight consumes its own touches. The handler is
 * resolved in onAttach and cleared in onDetach.
 */
package com.fenriro.sdk.veui.ui.textstyle

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.core.os.bundleOf
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.GridLayoutManager

import by.kirich1409.viewbindingdelegate.viewBinding

import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getSystemStatusBarHeight
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.TextStyleBottomSheetBinding
import com.fenriro.sdk.veui.ui.OnTextEffectChangeHandler
import com.fenriro.sdk.veui.ui.ObjectEffectEditorViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import kotlin.LazyThreadSafetyMode

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

internal class TextStyleBottomSheet : BottomSheetDialogFragment() {
    private val binding by viewBinding(TextStyleBottomSheetBinding::bind)

    private val viewModel by sharedViewModel<ObjectEffectEditorViewModel>()

    /**
     * Tapping a group only records the selection in the view model. The lists shown are refreshed
     * through the LiveData observed in observeData.
     */
    private val textStyleGroupAdapter = TextStyleGroupAdapter { checkableTextStyleGroup ->
        viewModel.selectTextStyleGroup(checkableTextStyleGroup.data)
    }

    /**
     * The style is marked as selected first, then an effect is built from its id. If that call
     * returns null, or no handler is attached, nothing is forwarded.
     */
    private val textStyleAdapter = TextStyleAdapter { checkableTextStyle ->
        viewModel.selectTextStyle(checkableTextStyle)
        viewModel.updateSelectedTextEffectWithTextStyle(textStyleId = checkableTextStyle.data.id)
            ?.let { textChangeHandler?.onTextEditorEffectChanged(it) }
    }

    /**
     * requireArguments throws if the fragment was built without arguments, so instances should
     * come from newInstance. A missing key yields 0.
     */
    private val peekHeight: Int by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getInt(PEEK_HEIGHT, 0)
    }

    private val maxHeight: Int by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getInt(MAX_HEIGHT, 0)
    }

    private var textChangeHandler: OnTextEffectChangeHandler? = null

    /**
     * Back goes through close(), so it reverts the effect like the close button rather than only
     * cancelling the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog = object : BottomSheetDialog(requireContext(), theme) {

        override fun onBackPressed() {
            close()
        }

    }.apply {
        // The sheet is collapsed at maxHeight, not peekHeight, so the full background area shows.
        // Dragging is off and outside taps don't cancel, leaving the buttons and Back as the ways
        // out.
        setOnShowListener {
            val bottomSheet = findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.let {
                val sheetBehavior = BottomSheetBehavior.from(it)
                sheetBehavior.peekHeight = maxHeight
                sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                sheetBehavior.isDraggable = false
                setCanceledOnTouchOutside(false)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.text_style_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without the dim, the screen behind stays visible and usable through the background's
        // forwarded touches.
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        // init views
        initViews()
        observeData()
    }

    private fun observeData() = with(viewModel) {
        textStyleGroupList.observe(viewLifecycleOwner) { checkableTextStyleGroupList ->
            textStyleGroupAdapter.submitList(checkableTextStyleGroupList)
        }

        textStyleList.observe(viewLifecycleOwner) { checkableTextStyleList ->
            textStyleAdapter.submitList(checkableTextStyleList)
        }
    }

    private fun initViews() = with(binding) {
        dialog?.let { dialog ->
            val bottomSheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.let {
                val sheetBehavior = BottomSheetBehavior.from(it)
                // Applies maxHeight as the peek height before the show listener runs, so the sheet
                // opens at full size.
                sheetBehavior.peekHeight = maxHeight
            }
        }

        // Background takes the max height
        background.updateLayoutParams { height = maxHeight }
        // Container takes the peek height
        container.updateLayoutParams { height = peekHeight }
        // Consume the touches on the bottom sheet content
        container.setOnTouchListener { _, _ -> true }

        // Touches on the background are dispatched to the activity
        background.setMotionEventListener { motionEvent ->
            // Shift the event by the status bar height
            motionEvent.setLocation(
                motionEvent.x,
                motionEvent.y + getSystemStatusBarHeight()
            )
            // Dispatch event to the own activity instead of it subviews
            requireActivity().dispatchTouchEvent(motionEvent)
        }

        textStyleGroupList.adapter = textStyleGroupAdapter
        // FONT_COLUMNS_AMOUNT gives three styles per row. The group list keeps the layout manager
        // from its layout.
        textStyleList.layoutManager = GridLayoutManager(requireContext(), FONT_COLUMNS_AMOUNT)
        textStyleList.adapter = textStyleAdapter

        // Dismisses without reverting, so the last style sent to the handler stays applied.
        doneButton.setOnClickListener { dismiss() }
        closeButton.setOnClickListener { close() }
    }

    private fun close() {
        // Revert an applied previous custom text style effect
        viewModel.previousTextEffect?.let { textChangeHandler?.onTextEditorEffectChanged(it) }
        dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is checked before the host context. If neither implements the
        // interface, an error is logged and the handler stays null, so selections only update the
        // view model.
        textChangeHandler = when {
            parentFragment is OnTextEffectChangeHandler -> parentFragment as OnTextEffectChangeHandler
            this.context is OnTextEffectChangeHandler -> this.context as OnTextEffectChangeHandler
            else -> {
                if (this.context == null) {
                    SdkLogger.error(this::class.java.simpleName, "Fragment not attached to host")
                } else {
                    SdkLogger.error(
                        this::class.java.simpleName,
                        "Can not get OnTextEffectChangeHandler callback"
                    )
                }
                null
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the handler here means the sheet keeps no reference to its host after
        // detaching.
        textChangeHandler = null
    }

    companion object {
        const val TAG = "TextStyleBottomSheet"

        private const val MAX_HEIGHT = "MAX_HEIGHT"
        private const val PEEK_HEIGHT = "PEEK_HEIGHT"

        private const val FONT_COLUMNS_AMOUNT = 3

        @JvmStatic
        fun newInstance(peekHeight: Int, maxHeight: Int) = TextStyleBottomSheet().apply {
            arguments = bundleOf(
                PEEK_HEIGHT to peekHeight,
                MAX_HEIGHT to maxHeight
            )
        }
    }
}
