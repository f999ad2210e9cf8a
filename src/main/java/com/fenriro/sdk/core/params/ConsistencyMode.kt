package com.fenriro.sdk.core.params

/**
 * How the effect player keeps rendering in step with the frames pushed to it.
 */
enum class ConsistencyMode {
    SYNCHRONOUS,
    ASYNCHRONOUS_CONSISTENT,
    ASYNCHRONOUS_INCONSISTENT,
    DEFAULT_SYNCHRONOUS_WHEN_TRACKING
}
