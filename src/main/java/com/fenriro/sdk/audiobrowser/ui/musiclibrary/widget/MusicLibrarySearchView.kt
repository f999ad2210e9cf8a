/*
 * A search box that inflates an edit field, a delete button and a cancel button into itself, then
 * styles them from EditorSearchView attributes at construction. Typing shows or hides the delete
 * button. Delete and cancel both clear the text through setText before calling any callback the
 * host registered with the setters. Until a callback is registered, the click does only the
 * built-in clearing. Focus listeners, text reads and writes, hints and editor actions go to the
 * inner edit field, and setActivated decides whether that field accepts typing.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary.widget

import android.content.ClipboardManager
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.text.Editable
import android.text.InputType
import android.util.AttributeSet
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.addTextChangedListener
import com.fenriro.sdk.audiobrowser.databinding.ViewMusicLibrarySearchBinding
import com.fenriro.sdk.core.ext.setDelayedTextListener
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.withTextAppearance

class MusicLibrarySearchView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null,  defStyle: Int = 0) : ConstraintLayout(context, attr, defStyle) {

    /**
     * Inflated with this view as parent, so the child views exist before the init block below
     * reads binding.
     */
    private val binding = ViewMusicLibrarySearchBinding.inflate(LayoutInflater.from(context), this)

    private var outerOnCancelClickListener: (() -> Unit)? = null
    private var outerOnDeleteClickListener: (() -> Unit)? = null

    init {
        context.obtainStyledAttributes(attr, R.styleable.EditorSearchView).apply {
            // Init search icon src
            val resId = getResourceId(R.styleable.EditorSearchView_editor_search_icon, 0)
            // Without the icon attribute resId is 0, and passing 0 leaves the start drawable
            // empty.
            binding.editorSearchTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0)

            // Init search background tint
            val bgTint = getColor(R.styleable.EditorSearchView_editor_search_background_tint, 0)
            // Without the tint attribute the default is color 0, which is fully transparent.
            binding.editorSearchTextView.backgroundTintList = ColorStateList.valueOf(bgTint)

            // Init search cursor
            val cursorRes = getResourceId(R.styleable.EditorSearchView_editor_search_cursor, 0)
            // The cursor is changed only when the attribute supplies a resource, so the theme's
            // default cursor is otherwise kept.
            if (cursorRes != 0) {
                setCursorDrawable(cursorRes)
            }

            // Init cancel text appearance
            val textAppearance = getResourceId(R.styleable.EditorSearchView_editor_search_cancel_text_appearance, R.style.TextWhite17)
            binding.editorSearchCancelButton.withTextAppearance(textAppearance)
            // Called after the last attribute read, because the typed array must not be used once
            // recycled.
            recycle()
        }

        // Dynamically change visibility of delete icon when text is changed
        binding.editorSearchTextView.addTextChangedListener(
            afterTextChanged = { s: Editable? ->
                binding.searchDeleteButton.apply {
                    // Runs after every edit, including the setText calls made by the buttons, so
                    // clearing the text also hides this button.
                    visibility =
                        if (s.isNullOrEmpty()) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                }
            }
        )

        binding.searchDeleteButton.setOnClickListener {
            setText("")
            // Called after the text is already empty, so the callback sees the cleared state.
            outerOnDeleteClickListener?.invoke()
        }

        // Clear focus when cancel button clicked
        binding.editorSearchCancelButton.setOneFirePerIntervalClickListener {
            setText("")
            binding.searchDeleteButton.visibility = GONE
            binding.editorSearchTextView.clearFocus()

            // Reset visibility to GONE
            it.visibility = View.GONE

            // Hide keyboard.
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The cancel button's window token works here because it shares a window with the edit
            // field.
            imm.hideSoftInputFromWindow(it.windowToken, 0)

            outerOnCancelClickListener?.invoke()
        }
    }

    /**
     * Offers a paste item only when the clipboard's first item turns into non-empty text. The
     * paste replaces the whole text instead of inserting at the caret.
     */
    override fun onCreateContextMenu(menu: ContextMenu?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val item = clipboard.primaryClip?.getItemAt(0)
        val pasteData = item?.coerceToText(context)
        if (pasteData != null && pasteData.isNotEmpty()) {
            menu?.add(0, R.id.menuItemPaste, 0, context.getString(R.string.menu_item_paste))
                ?.setOnMenuItemClickListener {
                    setText(pasteData.toString())
                    true
                }
        }
    }

    /**
     * Forwarded so callers see focus changes of the edit field, not of this container.
     */
    override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
        binding.editorSearchTextView.onFocusChangeListener = l
    }

    override fun getOnFocusChangeListener(): OnFocusChangeListener? {
        return binding.editorSearchTextView.onFocusChangeListener
    }

    fun setCancelButtonVisibility(visible: Boolean) {
        binding.editorSearchCancelButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setCancelButtonClickListener(listener: () -> Unit) {
        outerOnCancelClickListener = listener
    }

    fun setDeleteButtonClickListener(listener: () -> Unit) {
        outerOnDeleteClickListener = listener
    }

    fun setTextListener(delayMs: Long, listener: (String) -> Unit) {
        binding.editorSearchTextView.setDelayedTextListener(delayMs) { listener(it) }
    }

    fun setOnDoneActionListener(listener: () -> Boolean) {
        binding.editorSearchTextView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                listener()
            } else {
                true
            }
        }
    }

    fun getText() : String {
        // A null text becomes an empty string.
        return binding.editorSearchTextView.text?.toString().orEmpty()
    }

    fun setText(text: String) = with(binding) {
        editorSearchTextView.setText(text)
        // Puts the caret at the end. For example, setText("rock") leaves the caret at offset 4.
        editorSearchTextView.setSelection(text.length)
    }

    fun setHint(hint: String) {
        binding.editorSearchTextView.hint = hint
    }


    private fun setCursorDrawable(@DrawableRes drawableRes: Int) {
        // API 29 and newer have a public setter. Older versions set the private field by
        // reflection, and any failure is ignored, which keeps the default cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.editorSearchTextView.setTextCursorDrawable(drawableRes)
        } else {
            try {
                val field = TextView::class.java.getDeclaredField("mCursorDrawableRes")
                field.isAccessible = true
                field[binding.editorSearchTextView] = drawableRes
            } catch (ignore: Throwable) {
            }
        }
    }

    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        isFocusable = activated
        isFocusableInTouchMode = activated
        // TYPE_NULL stops typing into the field while it is deactivated, and the container's
        // focusability follows the same flag.
        binding.editorSearchTextView.inputType =
            if (activated) {
                InputType.TYPE_CLASS_TEXT
            } else {
                InputType.TYPE_NULL
            }
    }

    fun getEditText() : EditText {
        return binding.editorSearchTextView
    }
}
