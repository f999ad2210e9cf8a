package com.fenriro.sdk.ve.effects

import com.fenriro.sdk.ve.domain.TimeBundle

open class BaseTimedEffect protected constructor(
    var startWindow: Int,
    var startTime: Int,
    var startTotal: Int,
    var endWindow: Int,
    var endTime: Int,
    var endTotal: Int,
) {

    /**
     * Int.MAX_VALUE in either end field means the end has not been set yet.
     */
    fun isNotFinished(): Boolean {
        return endWindow == Int.MAX_VALUE || endTime == Int.MAX_VALUE
    }

    /**
     * Both bounds are inclusive, and windows outside startWindow..endWindow never match. Example:
     * start at window 1 time 500 and end at window 3 time 200 means window 1 time 400 is excluded
     * and window 2 at any time is included.
     */
    fun includesIn(timeBundle: TimeBundle): Boolean {
        val window = timeBundle.window
        val time = timeBundle.time
        val selectedStartWindow = startWindow
        val selectedEndWindow = endWindow
        //windows strictly between the start and end windows are always included
        if (window < selectedEndWindow && selectedStartWindow + 1 <= window) return true
        val isFirstWindowSelected = window == selectedStartWindow
        val isLastWindowSelected = window == selectedEndWindow
        //time checks if both start and end in the same window
        return if (isFirstWindowSelected && isLastWindowSelected) time <= endTime && startTime <= time //time checks if not out of selectedWindow ranges for first and last windows
        else if (isFirstWindowSelected) time >= startTime //time checks if not out of selectedWindow ranges for first window
        else if (isLastWindowSelected) time <= endTime //time checks if not out of selectedWindow ranges for last window
        else false
    }

    open override fun toString() = "startWindow = $startWindow, startTime = $startTime, startTotal = $startTotal, " +
            "endWindow = $endWindow, endTime = $endTime, endTotal = $endTotal"
}
