/*
 * Launches a coroutine in viewModelScope, so it is cancelled when the ViewModel is cleared. The
 * given context adds to the scope's own, and the returned Job allows earlier cancellation.
 */
package com.fenriro.sdk.core.ext

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal fun ViewModel.launchCoroutine(
    context: CoroutineContext = EmptyCoroutineContext,
    body: suspend CoroutineScope.() -> Unit
): Job = viewModelScope.launch(context) { body() }
