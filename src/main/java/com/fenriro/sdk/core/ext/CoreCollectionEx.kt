package com.fenriro.sdk.core.ext

import java.util.Stack

/**
 * Replaces the whole content with [items].
 */
fun <T> MutableList<T>.replaceWith(items: Collection<T>) {
    clear()
    addAll(items)
}

/**
 * Sorts by the position of each element's key in [order]; elements whose key is not in [order]
 * go last, keeping their relative order.
 */
fun <T> List<T>.sortWithOrder(order: List<String>, keySelector: (T) -> String): List<T> {
    val positions = order.withIndex().associate { it.value to it.index }
    return sortedBy { positions[keySelector(it)] ?: Int.MAX_VALUE }
}

/**
 * Elements are pushed in list order, so the last one ends up on top.
 */
fun <T> List<T>.toStack(): Stack<T> = Stack<T>().also { it.addAll(this) }

fun Boolean.intValue(): Int = if (this) 1 else 0
