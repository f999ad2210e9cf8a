package com.fenriro.sdk.core.data

import android.os.Bundle
import kotlinx.coroutines.flow.StateFlow

/**
 * Keeps the drafts and the draft being edited; [getStorageProvider] gives the storage of the
 * current draft.
 */
interface DraftManager : StorageProviderFactory {

    /**
     * The draft being edited.
     */
    val current: StateFlow<Draft?>

    /**
     * Every saved draft.
     */
    val allDrafts: StateFlow<List<Draft>>

    /**
     * Makes [draft] current. With [keepState] the draft current before is remembered for
     * [resetPreviousDraft]; with [loadIt] the draft is read again from its directory.
     */
    fun setCurrentDraft(
        draft: Draft?,
        keepState: Boolean = true,
        loadIt: Boolean = false,
        bundle: Bundle = Bundle()
    )

    /**
     * Makes the draft remembered by [setCurrentDraft] current again.
     */
    fun resetPreviousDraft()

    /**
     * Copies the current draft into a new one, which is returned without being saved.
     */
    fun copy(bundle: Bundle): Draft

    /**
     * Saves [draft].
     */
    fun update(draft: Draft)

    fun delete(draft: Draft)
}

/**
 * True when the current draft is one of the saved drafts, so saving it updates that draft.
 */
fun DraftManager.isCurrentDraftInEdit(): Boolean {
    val draft = current.value ?: return false
    return allDrafts.value.any { it.sameAs(draft) }
}
