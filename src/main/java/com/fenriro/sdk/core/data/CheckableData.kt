package com.fenriro.sdk.core.data

/**
 * An item of a list in which items can be checked.
 */
data class CheckableData<T>(
    val data: T,
    val checked: Boolean
)
