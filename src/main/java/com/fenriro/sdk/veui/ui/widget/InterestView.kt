package com.fenriro.sdk.veui.ui.widget

import android.widget.EditText
import androidx.core.view.updatePadding
import com.fenriro.sdk.core.ext.setTextSizePx
import com.fenriro.sdk.veui.ui.interaction.InterestSize

internal fun EditText.applySize(text: CharSequence) {
	val size = InterestSize.findBestSize(text)
	val textSize = context?.resources?.getDimensionPixelSize(size.textSizeResId) ?: 0
	val paddingVertical = context?.resources?.getDimensionPixelOffset(size.paddingResId) ?: 0
	setTextSizePx(textSize)
	updatePadding(top = paddingVertical, bottom = paddingVertical)
	// Each drawable is resized to a textSize square so icons scale with the text;
	// setCompoundDrawables uses these bounds, and empty slots stay null.
	val drawables = compoundDrawables.map {
		it?.setBounds(0, 0, textSize, textSize)
		it
	}
	this.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
}
