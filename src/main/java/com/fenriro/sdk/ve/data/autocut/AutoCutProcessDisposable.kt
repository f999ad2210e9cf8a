/*
 * Cancellation flag: the provided callback returns true until dispose sets it false, and volatile
 * makes the change visible across threads.
 */
package com.fenriro.sdk.ve.data.autocut

class AutoCutProcessDisposable {
    @Volatile
    private var shouldContinueProcessing = true

    fun provideCallback(): () -> Boolean = { shouldContinueProcessing }

    fun dispose() {
        shouldContinueProcessing = false
    }
}
