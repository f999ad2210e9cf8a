/*
 * Exposes saved drafts, minus the one currently open and newest first, and turns user choices into
 * one-shot DraftAction events for the screen. draftsData recomputes whenever either the full draft
 * list or the current draft changes. Open and remove requests are posted through draftActionData,
 * while actual deletion runs on the IO dispatcher. Before a draft may open, its saved session is
 * checked for auto-cut effects that the license does not allow.
 */
package com.fenriro.sdk.veui.ui.drafts

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.ext.convertToJsonObject
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.veui.data.session.ObjectEffectSessionJsonSerializer
import java.io.File
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class DraftsViewModel(
        val draftOptionsDialogProvider: PopUpDialogProvider,
        private val draftManager: DraftManager
) : ViewModel() {

    /**
     * Re-runs on each emission from either flow; e.g. drafts created at 100, 300 and 200 ms with
     * the current one at 200 yield [300, 100].
     */
    val draftsData: LiveData<List<Draft>> = draftManager.allDrafts.combine(
        draftManager.current
    ) { drafts, currentDraft ->
        drafts.filterNot {
            it.sameAs(currentDraft)
        }.sortedByDescending { it.creationTimestampMs }
    }.asLiveData()

    private val _draftActionData = MutableLiveData<Event<DraftAction>>()
    val draftActionData: LiveData<Event<DraftAction>>
        get() = _draftActionData

    fun sendDraftRemoveIntentEvent(data: Draft) {
        // Only posts an event for the observer; nothing is deleted until removeDraft is called.
        _draftActionData.value = Event(DraftAction.RemoveIntent(data))
    }

    fun setCurrentDraft(draft: Draft) {
        // canOpen reads the session file synchronously on the calling thread before either event
        // is posted.
        if (canOpen(draft)) {
            _draftActionData.value = Event(DraftAction.CurrentChanged(draft))
        } else {
            _draftActionData.value = Event(DraftAction.Error)
        }
    }

    fun removeDraft(draft: Draft) {
        // Deletion runs off the main thread, and the list changes only through the manager's
        // flows.
        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            draftManager.delete(draft)
        }
    }

    /**
     * Returns false only when the session holds a non-empty auto-cut effect list and the license
     * lacks auto-cut; a missing file or bad JSON is swallowed and counts as openable.
     */
    private fun canOpen(draft: Draft): Boolean {
        try {
            val jo = File(draft.dir, "session/movies/session.txt").convertToJsonObject()
            // optJSONObject gives null when the key is absent, so sessions without auto-cut skip
            // the license check.
            with(jo.optJSONObject("autocut")) {
                if (this != null) {
                    val autoCutSession = ObjectEffectSessionJsonSerializer.AutoCut.asSerializable(this)
                    if (autoCutSession.effects.isNotEmpty()) {
                        if (!FenriroLicenseManager.license.supportsAutoCut) {
                            Log.e(TAG, "!!! THE LICENSE DOES NOT SUPPORT AI CLIPPING FROM DRAFTS !!! ")
                            return false
                        }
                    }
                }
            }
        } catch (ex: Throwable) {
        }

        return true
    }

    sealed class DraftAction {
        data class RemoveIntent(val draft: Draft) : DraftAction()
        object Error : DraftAction()
        data class CurrentChanged(val draft: Draft) : DraftAction()
    }

    private companion object {
        private const val TAG = "Drafts"
    }
}
