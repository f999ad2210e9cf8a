/*
 * A text-styling toolbar for the video editor with four buttons: typeface and color toggles that
 * exclude each other, an alignment stepper and a fill toggle. Each click changes a private flag or
 * a public property, then invalidateState redraws the icons by indexing icon arrays with the
 * current state. The registered Callback hears about each change.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenriro.sdk.core.ext.intValue
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewTextEditorV2ActionsBinding

class VideoEditorV2TextActionsView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    /**
     * Indexed by intValue() of isTextFillBackground, so that value must fall in 0..1.
     */
    private val textFillIconsResourceArray = intArrayOf(
        R.drawable.ic_editor_v2_text_fill_off,
        R.drawable.ic_editor_v2_text_fill_on
    )

    private val textTypefaceIconsResourceArray = intArrayOf(
        R.drawable.ic_editor_v2_typeface_off,
        R.drawable.ic_editor_v2_typeface_on
    )

    /**
     * Indexed by currentTextAlignment.index, so every alignment's index must be 0, 1 or 2, or
     * invalidateState throws.
     */
    private val textAlignIconsResourceArray = intArrayOf(
        R.drawable.ic_editor_v2_text_align_start,
        R.drawable.ic_editor_v2_text_align_center,
        R.drawable.ic_editor_v2_text_align_end
    )

    private val iconColor = R.drawable.ic_editor_v2_text_color_picker


    /**
     * Inflating with this as parent attaches the layout here. Declared before the init block, so
     * binding is ready when initView runs.
     */
    val binding = ViewTextEditorV2ActionsBinding.inflate(LayoutInflater.from(context), this)
    var actionCallback: Callback? = null

    private var isTypefaceSelected: Boolean = false
    private var isColorSelected: Boolean = false

    /**
     * Assigning from outside redraws the icon but does not notify actionCallback. Only the align
     * button click reports the change.
     */
    var currentTextAlignment: TextOnVideoAlignment = TextOnVideoAlignment.DEFAULT
        set(value) {
            field = value
            invalidateState()
        }
    /**
     * Every assignment notifies actionCallback, even when the value is unchanged. It includes none
     * made before a callback is set.
     */
    var isTextFillBackground: Boolean = true
        set(value) {
            field = value
            actionCallback?.onFillTypeChanged(value)
            invalidateState()
        }

    init {
        initView()
    }

    /**
     * Each setter notifies the callback, so two callbacks fire even if both flags were already
     * false.
     */
    fun clearSelection() {
        setTypefaceSelected(false)
        setColorSelected(false)
    }

    private fun setTypefaceSelected(value: Boolean) {
        isTypefaceSelected = value
        invalidateState()
        actionCallback?.onTypefaceSelectionChanged(value)
    }

    private fun setColorSelected(value: Boolean) {
        isColorSelected = value
        // The color button shows its state through isActivated rather than an icon swap, because
        // invalidateState never touches it.
        binding.editorTextColorBtn.isActivated = value
        invalidateState()
        actionCallback?.onColorSelectionChanged(value)
    }

    fun setSupportsAppearanceParams(supportsAppearanceParams: Boolean) {
        binding.editorTextAppearanceParamsGroup.visibility =
            if (supportsAppearanceParams) View.VISIBLE else View.GONE
    }

    fun setSupportsSettingParams(supportSettingParams: Boolean) {
        binding.editorTextSettingParamsGroup.visibility =
            if (supportSettingParams) View.VISIBLE else View.GONE
    }

    private fun initView() {
        with(binding) {
            editorTextTypefaceBtn.setOneFirePerIntervalClickListener {
                // If we open the typeface panel, we hide the color panel
                if (!isTypefaceSelected) {
                    setColorSelected(false)
                }
                setTypefaceSelected(!isTypefaceSelected)
            }
            editorTextColorBtn.setImageResource(iconColor)
            editorTextColorBtn.setOneFirePerIntervalClickListener {
                // If we open the color panel, we hide the typeface panel
                if (!isColorSelected) {
                    setTypefaceSelected(false)
                }
                setColorSelected(!isColorSelected)
                binding.editorTextColorBtn.isActivated = isColorSelected
            }

            editorTextAlignBtn.setOneFirePerIntervalClickListener {
                // The property setter already redraws. The callback fires only after the new
                // alignment is stored.
                currentTextAlignment = currentTextAlignment.next()
                actionCallback?.onAlignmentChanged(currentTextAlignment)
                invalidateState()
            }

            editorTextFillBtn.setOneFirePerIntervalClickListener {
                // The setter both notifies onFillTypeChanged and redraws.
                isTextFillBackground = !isTextFillBackground
                invalidateState()
            }

            // Draws the first icons from the default state before any click.
            invalidateState()
        }
    }

    private fun invalidateState() {
        with(binding) {
            editorTextTypefaceBtn.setImageResource(
                textTypefaceIconsResourceArray[isTypefaceSelected.intValue()]
            )

            editorTextFillBtn.setImageResource(
                textFillIconsResourceArray[isTextFillBackground.intValue()]
            )

            editorTextAlignBtn.setImageResource(
                textAlignIconsResourceArray[currentTextAlignment.index]
            )
        }
    }

    /**
     * Receives each toolbar change. Fill and alignment carry their new values, and the selection
     * methods report whether a panel is now open.
     */
    interface Callback {
        fun onTypefaceSelectionChanged(isSelected: Boolean)
        fun onColorSelectionChanged(isSelected: Boolean)
        fun onFillTypeChanged(isFillBackground: Boolean)
        fun onAlignmentChanged(currentTextAlignment: TextOnVideoAlignment)
    }
}
