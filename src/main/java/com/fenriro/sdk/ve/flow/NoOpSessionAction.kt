package com.fenriro.sdk.ve.flow

private object NoOpSessionAction : () -> Unit {
    /**
     * Calling it has no effect.
     */
    override fun invoke() {}
}
