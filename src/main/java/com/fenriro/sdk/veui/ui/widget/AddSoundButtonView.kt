package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.fenriro.sdk.core.ui.ext.addLeftDrawable
import com.fenriro.sdk.veui.R

/**
 * The add-audio button on the music row of the timeline: a label with a plus that stays under the
 * playhead while the playhead is over the button.
 */
internal class AddSoundButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val label = AppCompatTextView(context).apply {
        gravity = Gravity.CENTER_VERTICAL
        maxLines = 1
        addLeftDrawable(R.drawable.ic_v2_add_audio_small, resources.getDimensionPixelSize(R.dimen.timeline_effect_view_padding))
    }

    init {
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    fun setDescriptionText(text: String) {
        label.text = text
    }

    /** Moves the label by this many pixels from the button's start, within the button. */
    fun setLabelOffset(offset: Int) {
        label.translationX = offset.coerceAtMost(width - label.width).coerceAtLeast(0).toFloat()
    }
}
