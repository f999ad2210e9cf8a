package com.fenriro.sdk.core.effects

/**
 * Implementations should stop by throwing InterruptedException once shouldContinueProcessing
 * returns false.
 */
interface ThemeProvider {

    /**
     * Provides themes for the given request.
     *
     * @throws InterruptedException when processing is canceled.
     * Method [shouldContinueProcessing] returns false if processing was stopped from outside
     */
    @Throws(InterruptedException::class)
    suspend fun provide(
        request: AutoCutRequest,
        params: ThemeParams,
        shouldContinueProcessing: () -> Boolean
    ): List<String>?
}
