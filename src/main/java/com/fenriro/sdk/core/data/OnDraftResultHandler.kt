package com.fenriro.sdk.core.data

/**
 * Implemented by the screen that opens a draft picked from the drafts list.
 */
interface OnDraftResultHandler {
    fun handleCurrentDraftChanged(selectedDraft: Draft)
}
