package com.fenriro.sdk.veui.ui.captions

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.CaptionsStyleActionViewBinding

/**
 * The style actions of the captions sheet: typeface, colour, alignment, background fill and text
 * style. Alignment and fill change here and are told through [Callback]; the other three only
 * report the click, and the sheet opens their panels.
 */
class CaptionsStyleActionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    interface Callback {
        fun onAlignmentChanged()
        fun onFillTypeChanged(isFillBackground: Boolean)
        fun onColorClicked()
        fun onTypefaceClicked()
        fun onTextStyleClicked()
    }

    private val alignIcons = intArrayOf(
        R.drawable.ic_editor_v2_text_align_start,
        R.drawable.ic_editor_v2_text_align_center,
        R.drawable.ic_editor_v2_text_align_end
    )

    val binding = CaptionsStyleActionViewBinding.inflate(LayoutInflater.from(context), this)
    private var callback: Callback? = null
    private var alignment = TextOnVideoAlignment.DEFAULT

    /** Set from code without telling the callback; a click on the fill button tells it. */
    var isTextFillBackground: Boolean = false
        set(value) {
            field = value
            binding.editorTextFillBtn.setImageResource(
                if (value) R.drawable.ic_editor_v2_text_fill_on else R.drawable.ic_editor_v2_text_fill_off
            )
        }

    init {
        orientation = HORIZONTAL
        with(binding) {
            editorTextTypefaceBtn.setOnClickListener { callback?.onTypefaceClicked() }
            editorTextColorBtn.setOnClickListener { callback?.onColorClicked() }
            editorTextStyleBtn.setOnClickListener { callback?.onTextStyleClicked() }
            editorTextAlignBtn.setOnClickListener {
                setCurrentTextAlignment(alignment.next())
                callback?.onAlignmentChanged()
            }
            editorTextFillBtn.setOnClickListener {
                isTextFillBackground = !isTextFillBackground
                callback?.onFillTypeChanged(isTextFillBackground)
            }
        }
    }

    fun setActionCallback(callback: Callback) {
        this.callback = callback
    }

    fun hideTextStyle() {
        binding.editorTextStyleBtn.visibility = View.GONE
    }

    fun getCurrentTextAlignment(): TextOnVideoAlignment = alignment

    fun setCurrentTextAlignment(alignment: TextOnVideoAlignment) {
        this.alignment = alignment
        binding.editorTextAlignBtn.setImageResource(alignIcons[alignment.index])
    }
}
