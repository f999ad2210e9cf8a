/*
 * Snapshots the text before each edit and puts the snapshot back when the edit leaves more lines
 * than allowed.
 */
package com.fenriro.sdk.veui.ui

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** Keeps [editText] within [linesLimit] lines: an edit that makes more is taken back. */
class LimitTextWatcher(private val editText: EditText, private val linesLimit: Int) : TextWatcher {
    private var previous: String = ""

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        previous = s?.toString().orEmpty()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        // "a\nb" counts 2 lines, and so does "a\n", since the empty part after a final break
        // counts.
        if (s != null && s.lines().size > linesLimit) {
            val kept = previous
            editText.setText(kept)
            editText.setSelection(kept.length)
        }
    }
}
