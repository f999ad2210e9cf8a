/*
 * Lets DiffUtil match colour ints by value, so equal ints count as the same row with unchanged
 * content.
 */
package com.fenriro.sdk.pe.editor.adapters

import androidx.recyclerview.widget.DiffUtil

class EditTextColorDiffCallback : DiffUtil.ItemCallback<Int>() {

    override fun areItemsTheSame(oldItem: Int, newItem: Int): Boolean = oldItem == newItem

    override fun areContentsTheSame(oldItem: Int, newItem: Int): Boolean = oldItem == newItem
}
