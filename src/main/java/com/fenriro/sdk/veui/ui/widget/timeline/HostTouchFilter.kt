package com.fenriro.sdk.veui.ui.widget.timeline

import android.view.MotionEvent
import android.view.View

/**
 * The touches of a timeline whose host hands each event on itself before the usual dispatch does
 * it again: an event seen twice gets the first answer, and only a gesture whose first touch fell
 * on [view] is followed. [handle] gets the event and its point in the view.
 */
internal class HostTouchFilter(private val view: View, private val handle: (MotionEvent, Float, Float) -> Boolean) {
    private var tracking = false // whether the view took the gesture's first touch
    private var lastEventKey: Triple<Long, Long, Int>? = null
    private var lastEventResult = false

    fun onTouchEvent(event: MotionEvent): Boolean {
        val key = Triple(event.downTime, event.eventTime, event.actionMasked)
        if (key == lastEventKey) return lastEventResult
        lastEventKey = key
        val location = IntArray(2).also { view.getLocationOnScreen(it) }
        val x = event.rawX - location[0]
        val y = event.rawY - location[1]
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            tracking = x >= 0 && y >= 0 && x <= view.width && y <= view.height
        }
        lastEventResult = tracking && handle(event, x, y)
        return lastEventResult
    }
}
