/*
 * Copies timeline entry lists, and stacks of them, so that later edits to a copy leave the source
 * untouched. Also holds small set, array and stack helpers.
 */
package com.fenriro.sdk.veui.ext

import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import java.util.Stack

internal fun ArrayList<TimeLineEntryPosition>.deepCopy(): ArrayList<TimeLineEntryPosition> {
    return arrayListOf<TimeLineEntryPosition>().also { dst ->
        this.mapTo(dst) { element -> element.copy() }
    }
}

internal fun List<ArrayList<TimeLineEntryPosition>>.deepCopy(): List<ArrayList<TimeLineEntryPosition>> {
    return arrayListOf<ArrayList<TimeLineEntryPosition>>().also { dst ->
        this.mapTo(dst) { element -> element.deepCopy() }
    }
}

internal fun <T> List<ArrayList<T>>.toStack(): Stack<ArrayList<T>> {
    return Stack<ArrayList<T>>().also { stack ->
        stack.addAll(this)
    }
}

/**
 * toList keeps the bottom-to-top order, so the copied stack has the same top element.
 */
internal fun Stack<ArrayList<TimeLineEntryPosition>>.deepCopy(): Stack<ArrayList<TimeLineEntryPosition>> {
    return this.toList().deepCopy().toStack()
}

/**
 * Removing first means an element equal to value is replaced by value itself. A plain add would
 * keep the old element.
 */
internal inline fun <T> MutableSet<T>.replace(value: T) {
    remove(value)
    add(value)
}

internal fun <T> Array<T>.plusIf(condition: Boolean, elements: Array<T>) = if (condition) this + elements else this

internal fun <T : Any> Stack<T>.peekOrDefault(default: () -> T) : T {
    return if (isEmpty()) {
        default()
    } else {
        peek()
    }
}
