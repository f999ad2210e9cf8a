/*
 * Debounces interest search. Each non-empty query cancels the pending search and starts a new one
 * on the IO dispatcher, which publishes the loader's result to interestsData.
 */
package com.fenriro.sdk.veui.ui.interaction

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.fenriro.sdk.veui.data.InterestLoader
import com.fenriro.sdk.veui.ui.EditorBaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InteractionOnVideoViewModel(
    private val interestLoader: InterestLoader,
    private val taskDelayMs: Long
) : EditorBaseViewModel() {

    val interestsData = MutableLiveData<InterestResult>()

    private var searchInterestsJob: Job? = null

    fun processQuery(query: String?) {
        // Null or empty queries are ignored and leave any pending search running.
        if (!query.isNullOrEmpty()) {
            searchInterestsJob?.cancel()
            searchInterestsJob = viewModelScope.launch(Dispatchers.IO) {
                // With taskDelayMs = 300, typing "a" and then "ab" within 300 ms cancels the first
                // job during this delay, so only "ab" is loaded.
                delay(taskDelayMs)

                // postValue is needed because this runs off the main thread.
                interestsData.postValue(interestLoader.loadInterests(query))
            }
        }
    }

}
