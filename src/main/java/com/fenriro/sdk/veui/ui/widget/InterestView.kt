/*
 * Shows one editable interest on a rounded card whose text size and vertical padding follow the
 * text's length, and whose fill follows the appearance params. Every text change passes through
 * applySize and then onTextChanged. Text set through params takes the same path, because setText
 * fires the watcher. Reading params returns the trimmed text wrapped as an interest.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.view.updatePadding
import com.fenriro.sdk.core.ext.setTextSizePx
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.InteractionRole
import com.fenriro.sdk.veui.domain.InterestData
import com.fenriro.sdk.veui.ext.finishEdit
import com.fenriro.sdk.veui.ext.startEdit
import com.fenriro.sdk.veui.ui.interaction.Background
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.interaction.InterestSize
import com.fenriro.sdk.veui.ui.interaction.OnInteractionReadyListener

/**
 * Interest interaction: one interest typed or picked from the suggestions, on a background of the
 * chosen look. Its text, sized by length, is handed to [onTextChanged] as it changes.
 */
class InterestView @JvmOverloads constructor(
	context: Context,
	attributeSet: AttributeSet? = null,
) : FrameLayout(context, attributeSet), InteractionOnVideoCallback {

	override var userRole = InteractionRole.AUTHOR

	var onTextChanged: (String) -> Unit = {}

	private val editText: EditText

	/**
	 * One drawable is shared with setAppearanceParams, so changing its fill restyles the field in
	 * place.
	 */
	private val card = GradientDrawable().apply {
		cornerRadius = resources.getDimension(R.dimen.interaction_poll_answer_corner_radius)
	}

	init {
		LayoutInflater.from(context).inflate(R.layout.view_interaction_interest, this, true)
		editText = requireViewById<EditText>(R.id.interestEditView)
		editText.background = card
		editText.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
			override fun afterTextChanged(s: Editable?) {
				editText.applySize(s ?: "")
				onTextChanged(s?.toString().orEmpty())
			}
		})
	}

	/** An interest set from outside replaces the text; other params are ignored. */
	override var params: InteractionParams
		get() = InteractionParams.Interest(InterestData(editText.text.toString().trim()))
		set(value) {
			if (value is InteractionParams.Interest) {
				editText.setText(value.interest.interest)
				// Puts the cursor after the new text instead of at the start.
				editText.setSelection(editText.length())
			}
		}

	override fun validate(doOnSuccess: () -> Unit, doOnFailure: (errorMessage: String) -> Unit) {
		// isBlank also rejects whitespace-only text such as "   ", which the params getter would
		// trim to an empty interest.
		if (editText.text.isBlank()) doOnFailure(context.getString(R.string.interaction_interest_err)) else doOnSuccess()
	}

	override fun startEdit() = editText.startEdit()

	override fun finishEdit() = editText.finishEdit()

	override fun setOnInteractionReadyListener(listener: OnInteractionReadyListener) {}

	override fun setAppearanceParams(params: InteractionOnVideoAppearanceParams) {
		// setColor turns the drawable into one solid colour and assigning colors turns it into a
		// two-colour gradient, so each branch replaces the fill the other branch left.
		when (val bg = params.bgType) {
			is Background.Solid -> card.setColor(ContextCompat.getColor(context, bg.colorResId))
			is Background.Gradient -> card.colors = intArrayOf(
				ContextCompat.getColor(context, bg.startColorResId),
				ContextCompat.getColor(context, bg.endColorResId)
			)
		}
		editText.background = card
	}
}

internal fun EditText.applySize(text: CharSequence) {
	val size = InterestSize.findBestSize(text)
	// Without a context, both the text size and the vertical padding fall back to 0.
	val textSize = context?.resources?.getDimensionPixelSize(size.textSizeResId) ?: 0
	val paddingVertical = context?.resources?.getDimensionPixelOffset(size.paddingResId) ?: 0
	setTextSizePx(textSize)
	updatePadding(top = paddingVertical, bottom = paddingVertical)
	// compoundDrawables holds four slots (left, top, right, bottom), and any of them may be null.
	// Each present icon becomes a square as tall as the text size, e.g. 48 px text gives 48x48
	// bounds.
	val drawables = compoundDrawables.map {
		it?.setBounds(0, 0, textSize, textSize)
		it
	}
	// setCompoundDrawables draws with the bounds already set on each drawable, which is why
	// setBounds runs first.
	this.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
}
