package com.fenriro.sdk.pe.editor.data

/**
 * Some UI data with [data] field.
 * Shall be used for generic items in RecyclerView List.
 *
 * @property data Some UI data.
 * @property available Whether the item is available.
 * @property checked Whether the item is checked.
 * @property effectApplied Whether the item's effect is applied.
 *
 */
data class ListUIData<T>(
    val data: T,
    val available: Boolean = true,
    val checked: Boolean = false,
    val effectApplied: Boolean = false
)
