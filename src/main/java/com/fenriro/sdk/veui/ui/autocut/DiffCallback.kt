/*
 * Tells the theme list's diffing how to match rows by theme data and flags check-state changes for
 * partial rebinds.
 */
package com.fenriro.sdk.veui.ui.autocut

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.ve.data.autocut.AutoCutTheme

internal class DiffCallback : DiffUtil.ItemCallback<CheckableData<AutoCutTheme>>() {

    override fun areItemsTheSame(
        oldItem: CheckableData<AutoCutTheme>,
        newItem: CheckableData<AutoCutTheme>
    ): Boolean {
        // Identity compares the whole theme data, so a theme whose fields change is treated as a
        // removal and insertion, not an update.
        return oldItem.data == newItem.data
    }

    override fun areContentsTheSame(
        oldItem: CheckableData<AutoCutTheme>,
        newItem: CheckableData<AutoCutTheme>
    ): Boolean {
        return oldItem.data == newItem.data && oldItem.checked == newItem.checked
    }

    override fun getChangePayload(
        oldItem: CheckableData<AutoCutTheme>,
        newItem: CheckableData<AutoCutTheme>
    ): Any? {
        // Yields `true` when only the checked flag flipped, and the adapter answers that with
        // bindSelectedState.
        return if (oldItem.checked == newItem.checked) {
            null
        } else {
            true
        }
    }
}
