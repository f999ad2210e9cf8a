package com.fenriro.sdk.ve.flow

import android.os.Bundle

import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager

/**
 * Runs specified [block] with [draft] being set as current. Saves old value before calling
 * the block and restores it back after call. Even an exception were thrown, current draft value
 * would be restored to an original value.
 */
inline fun <T> DraftManager.runWithDraft(draft: Draft, extras: Bundle, block: () -> T): T {
    val oldValue = current.value
    // The temporary draft is set with keepState = false, while the restore below uses the default
    // keepState.
    setCurrentDraft(draft, keepState = false, bundle = extras)
    try {
        return block()
    } finally {
        setCurrentDraft(oldValue, bundle = extras)
    }
}
