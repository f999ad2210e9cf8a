package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.text.InputFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.widget.addTextChangedListener
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.databinding.ViewEditorSearchBinding
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.withTextAppearance

/**
 * A search field with a clear button, shown while there is text, and a cancel button, shown while
 * the field has focus. Cancel empties the field, drops the focus and hides the keyboard.
 */
class EditorSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = ViewEditorSearchBinding.inflate(LayoutInflater.from(context), this)

    private var onQueryChanged: ((String) -> Unit)? = null
    private var onCancel: (() -> Unit)? = null

    val query: String
        get() = binding.editorSearchTextView.text?.toString().orEmpty()

    init {
        context.obtainStyledAttributes(attrs, R.styleable.EditorSearchView, defStyleAttr, 0).apply {
            with(binding.editorSearchTextView) {
                val background = getResourceId(R.styleable.EditorSearchView_editor_search_background, 0)
                if (background != 0) setBackgroundResource(background)
                if (hasValue(R.styleable.EditorSearchView_editor_search_background_tint)) {
                    backgroundTintList = ColorStateList.valueOf(
                        getColor(R.styleable.EditorSearchView_editor_search_background_tint, 0)
                    )
                }
                val icon = getResourceId(R.styleable.EditorSearchView_editor_search_icon, 0)
                setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
                hint = getString(R.styleable.EditorSearchView_editor_search_hint)
                if (hasValue(R.styleable.EditorSearchView_editor_search_hint_color)) {
                    setHintTextColor(getColor(R.styleable.EditorSearchView_editor_search_hint_color, 0))
                }
                val cursor = getResourceId(R.styleable.EditorSearchView_editor_search_cursor, 0)
                if (cursor != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    setTextCursorDrawable(cursor)
                }
                val maxLength = getInt(R.styleable.EditorSearchView_editor_search_max_query_length, 0)
                if (maxLength > 0) {
                    filters = arrayOf(InputFilter.LengthFilter(maxLength))
                }
            }
            getString(R.styleable.EditorSearchView_editor_search_cancel_text)?.let {
                binding.editorSearchCancelButton.text = it
            }
            binding.editorSearchCancelButton.withTextAppearance(
                getResourceId(
                    R.styleable.EditorSearchView_editor_search_cancel_text_appearance,
                    R.style.TextWhite17
                )
            )
            recycle()
        }

        binding.editorSearchTextView.addTextChangedListener(afterTextChanged = { text ->
            binding.editorSearchClearButton.isVisible = !text.isNullOrEmpty()
            onQueryChanged?.invoke(text?.toString().orEmpty())
        })
        binding.editorSearchTextView.setOnFocusChangeListener { _, hasFocus ->
            binding.editorSearchCancelButton.isVisible = hasFocus
        }
        binding.editorSearchClearButton.setOnClickListener {
            binding.editorSearchTextView.setText("")
        }
        binding.editorSearchCancelButton.setOneFirePerIntervalClickListener {
            binding.editorSearchTextView.setText("")
            binding.editorSearchTextView.clearFocus()
            it.visibility = View.GONE
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)
            onCancel?.invoke()
        }
    }

    fun setOnQueryChangedListener(listener: (String) -> Unit) {
        onQueryChanged = listener
    }

    fun setOnCancelClickListener(listener: () -> Unit) {
        onCancel = listener
    }
}
