package com.fenriro.sdk.veui.ui.editor.v2

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * The see-through part of a V2 editor sheet: every touch on it goes to the listener, which hands
 * it to the screen underneath.
 */
class MotionEventListenerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var listener: ((MotionEvent) -> Unit)? = null

    fun setMotionEventListener(listener: (MotionEvent) -> Unit) {
        this.listener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val consumer = listener ?: return super.onTouchEvent(event)
        consumer(event)
        return true
    }
}
