/*
 * Small View and EditText helpers for screen bounds, the soft keyboard, user-only text callbacks
 * and bottom sheet lookup. setTextWithoutTriggeringTextWatcher and afterTextChangedByUser work
 * together through the view tag: a non-null tag during setText makes the watcher skip that change.
 */
package com.fenriro.sdk.core.ext

import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatDialog
import com.google.android.material.R

/**
 * Uses screen coordinates, so a view at (10, 20) sized 100 by 50 gives Rect(10, 20, 110, 70).
 */
internal val View.locationRect: Rect
    get() = IntArray(2).also { getLocationOnScreen(it) }.let { location ->
        Rect(
            location[0],
            location[1],
            location[0] + width,
            location[1] + height
        )
    }

internal fun Context.hideKeyboard(view: View) {
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE)
            as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

// The tag marks programmatic changes so afterTextChangedByUser ignores them
internal fun EditText.setTextWithoutTriggeringTextWatcher(text: CharSequence?) {
    tag = text
    setText(text)
    tag = null
}

internal fun EditText.afterTextChangedByUser(afterTextChanged: (text: String) -> Unit) {
    addTextChangedListener(
        object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any non-null tag suppresses the callback, not just one set by
                // setTextWithoutTriggeringTextWatcher.
                if (tag == null) {
                    afterTextChanged.invoke(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
    )
}

internal fun View.forceOpenKeyboardWithDelay(inputMethodManager: InputMethodManager) {
    // Runs on the view's message queue after 200 ms, and requests focus before showing the
    // keyboard for this view.
    postDelayed({
        requestFocus()
        inputMethodManager.showSoftInput(this, 0)
    }, 200L)
}

/**
 * Null when the dialog's content has no Material bottom sheet container.
 */
internal fun AppCompatDialog.findMaterialBottomSheet(): View? =
    findViewById(R.id.design_bottom_sheet)
