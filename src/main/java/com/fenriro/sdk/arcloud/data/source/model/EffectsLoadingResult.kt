/*
 * Outcome of an effects load: its data, or the exception that stopped it.
 */
package com.fenriro.sdk.arcloud.data.source.model

sealed class EffectsLoadingResult<out T> {
    data class Success<out T>(val data: T) : EffectsLoadingResult<T>()
    data class Error(val exception: Throwable) : EffectsLoadingResult<Nothing>()
}
