package com.fenriro.sdk.veui.ui.widget

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.fenriro.sdk.core.ext.setTextSizePx
import com.fenriro.sdk.veui.R

/** Sizes a poll answer's text by its length as it is typed. */
class PollAnswerTextWatcher(private val editText: EditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) = applyTextSize(editText, s ?: "")
}

/** The answer's text size: the longer the text, the later (smaller) size of the sizes array, one step each 6 characters. */
internal fun applyTextSize(editText: EditText, text: CharSequence) {
    val sizes = editText.resources.obtainTypedArray(R.array.interaction_poll_text_sizes)
    val index = minOf(text.length / 6, sizes.length() - 1)
    editText.setTextSizePx(sizes.getDimensionPixelSize(index, 0))
    sizes.recycle()
}
