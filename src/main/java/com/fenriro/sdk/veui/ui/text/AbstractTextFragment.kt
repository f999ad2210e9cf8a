/*
 * A base fragment for editing text over the video; subclasses supply processText, onDone and
 * supportsAppearanceParams. VideoEditorV2TextActionsView reports typeface, colour, fill and
 * alignment changes through the Callback methods, which either show a list or call
 * invalidateState. Two colour resources, foreground and background, are kept as a pair.
 * invalidateState paints the input from them, and submitColors marks the checked colour in the
 * list. Subclasses read the text, colours and typeface through the public getters.
 */
package com.fenriro.sdk.veui.ui.text

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentEditorTextBinding
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import com.fenriro.sdk.veui.ui.editor.v2.EditorV2TextColorAdapter
import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2TextActionsView
import org.koin.android.ext.android.inject

/**
 * The text editor over the video: a text field with its alignment, fill, colour and typeface.
 * Done hands the text to [processText], then [onDone]. A text colour is paired with a background
 * colour; with fill on, the chosen colour fills the background and the text takes its pair.
 */
abstract class AbstractTextFragment : SdkBaseFragment(R.layout.fragment_editor_text),
    VideoEditorV2TextActionsView.Callback {

    /**
     * Valid only while the fragment's view exists.
     */
    private val editorTextBinding by viewBinding(FragmentEditorTextBinding::bind)

    private val colorProvider: TextOnVideoColorProvider by inject()

    /**
     * Both adapters are built with the fragment, before any view exists, and their clicks route
     * back into it.
     */
    private val typefaceAdapter = TypefaceAdapter { applySelectedTypeface(it) }

    private val colorAdapter = EditorV2TextColorAdapter { color -> selectColor(color) }

    @ColorRes
    private var foregroundColorRes = 0

    @ColorRes
    private var backgroundColorRes = 0

    abstract val supportsAppearanceParams: Boolean

    /** Hands the text on: added, changed or, when empty, removed. */
    abstract fun processText()

    abstract fun onDone()

    fun getBinding(): FragmentEditorTextBinding = editorTextBinding

    fun getTypefaceAdapter(): TypefaceAdapter = typefaceAdapter

    fun getText(): String = editorTextBinding.editorTextInputText.text?.toString().orEmpty()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        foregroundColorRes = colorProvider.defaultForegroundColorResource
        // The background starts as the default text colour's pair, found the same way selectColor
        // does with fill off. So turning fill on already has a matching colour.
        backgroundColorRes = colorProvider.findColorResource(foregroundColorRes, true)
        with(editorTextBinding) {
            // Fill starts off, so the colour list first marks the text colour.
            editorTextActionsView.isTextFillBackground = false
            editorTextActionsView.setSupportsAppearanceParams(supportsAppearanceParams)
            editorTextActionsView.actionCallback = this@AbstractTextFragment
            textTypefacesRecyclerView.adapter = typefaceAdapter
            textColorsRecyclerView.adapter = colorAdapter
            textTypefacesRecyclerView.isVisible = false
            // Both lists stay hidden until the actions view reports a selection.
            textColorsRecyclerView.isVisible = false
            doneButton.setOnClickListener {
                // processText runs first, while the input still holds the text; onDone follows.
                processText()
                onDone()
            }
            editorTextInputText.requestFocus()
        }
        // Marks the default colour as checked. invalidateState is not run here, so the input keeps
        // its own look until the first change.
        submitColors()
    }

    fun closeTextFragment() {
        val input = editorTextBinding.editorTextInputText
        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(input.windowToken, 0)
        parentFragmentManager.popBackStack()
    }

    fun getTextBackgroundPadding(): Float = resources.getDimension(R.dimen.editor_text_background_padding)

    /** A quarter of the text size rounds the background's corners. */
    fun getTextBackgroundRadius(view: EditText): Float = view.textSize / 4f

    fun toggleTypefaceContainer(show: Boolean) {
        editorTextBinding.textTypefacesRecyclerView.isVisible = show
    }

    fun setCurrentForegroundTextColorRes(@ColorRes color: Int) {
        foregroundColorRes = color
        invalidateState()
    }

    fun setCurrentBackgroundTextColorRes(@ColorRes color: Int) {
        backgroundColorRes = color
        invalidateState()
    }

    @ColorRes
    fun getCurrentForegroundTextColorRes(): Int = foregroundColorRes

    @ColorRes
    fun getCurrentBackgroundTextColorRes(): Int = backgroundColorRes

    fun applySelectedTypeface(typeface: TextOnVideoTypeface) {
        typefaceAdapter.check(typeface)
        editorTextBinding.editorTextInputText.typeface = typeface.typeface
    }

    fun scrollFontsToCurrentPosition() {
        // indexOf gives -1 for a typeface missing from the list; clamped, the list scrolls to the
        // top.
        editorTextBinding.textTypefacesRecyclerView.scrollToPosition(typefaceAdapter.checkedTypefaceIndex.coerceAtLeast(0))
    }

    /** Shows the text as it will look: its colour, alignment and filled background. */
    fun invalidateState() {
        val input = editorTextBinding.editorTextInputText
        val actions = editorTextBinding.editorTextActionsView
        input.setTextColor(ContextCompat.getColor(requireContext(), foregroundColorRes))
        // The alignment's value is used directly as the input's Gravity flags.
        input.gravity = actions.currentTextAlignment.value
        // With fill off the background is removed, not made transparent.
        input.background = if (actions.isTextFillBackground) {
            GradientDrawable().apply {
                setColor(ContextCompat.getColor(requireContext(), backgroundColorRes))
                cornerRadius = getTextBackgroundRadius(input)
            }
        } else {
            null
        }
        submitColors()
    }

    private fun selectColor(@ColorRes color: Int) {
        if (editorTextBinding.editorTextActionsView.isTextFillBackground) {
            // Example: with fill on, tapping colour C makes C the background and
            // findColorResource(C, false) the text colour. With fill off, C becomes the text
            // colour and findColorResource(C, true) the background.
            backgroundColorRes = color
            foregroundColorRes = colorProvider.findColorResource(color, false)
        } else {
            foregroundColorRes = color
            backgroundColorRes = colorProvider.findColorResource(color, true)
        }
        invalidateState()
    }

    private fun submitColors() {
        // The checked entry is the colour chosen in the current mode, so it changes when fill is
        // toggled.
        val selected = if (editorTextBinding.editorTextActionsView.isTextFillBackground) backgroundColorRes else foregroundColorRes
        colorAdapter.submitList(colorProvider.textColorResourcesList.map { CheckableData(it, it == selected) })
    }

    override fun onTypefaceSelectionChanged(isSelected: Boolean) = toggleTypefaceContainer(isSelected)

    override fun onColorSelectionChanged(isSelected: Boolean) {
        editorTextBinding.textColorsRecyclerView.isVisible = isSelected
    }

    /**
     * Toggling fill keeps both colours but switches which one the list checks; invalidateState
     * resubmits the list.
     */
    override fun onFillTypeChanged(isFillBackground: Boolean) = invalidateState()

    override fun onAlignmentChanged(currentTextAlignment: TextOnVideoAlignment) = invalidateState()

    /** The typefaces by name, each drawn in itself; the checked one is the text's. */
    class TypefaceAdapter(private val onClick: (TextOnVideoTypeface) -> Unit) :
        ListAdapter<TextOnVideoTypeface, TypefaceAdapter.Holder>(Diff) {

        // Starts at 0. It becomes -1 after check with a typeface not in the list, and
        // getCurrentFontName then gives an empty string.
        var checkedTypefaceIndex = 0
            private set

        class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

        fun getCurrentFontName(): String = currentList.getOrNull(checkedTypefaceIndex)?.name.orEmpty()

        fun check(typeface: TextOnVideoTypeface) {
            checkedTypefaceIndex = currentList.indexOf(typeface)
            /**
             * Rebinds all rows so both the old and the new checked row recolour.
             */
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
            TextView(parent.context).apply {
                // 12 dp in pixels: at density 2.0 this is 24.
                val padding = (12 * resources.displayMetrics.density).toInt()
                setPadding(padding, padding, padding, padding)
            }
        )

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val typeface = getItem(position)
            with(holder.view) {
                text = typeface.name
                this.typeface = typeface.typeface
                setTextColor(ContextCompat.getColor(context, if (position == checkedTypefaceIndex) R.color.text_style_checked else R.color.text_on_video_white))
                setOnClickListener { onClick(typeface) }
            }
        }

        private object Diff : DiffUtil.ItemCallback<TextOnVideoTypeface>() {
            /**
             * Rows are matched by name. A typeface with the same name but different fields is
             * rebound in place, not moved.
             */
            override fun areItemsTheSame(oldItem: TextOnVideoTypeface, newItem: TextOnVideoTypeface) = oldItem.name == newItem.name
            override fun areContentsTheSame(oldItem: TextOnVideoTypeface, newItem: TextOnVideoTypeface) = oldItem == newItem
        }
    }
}
