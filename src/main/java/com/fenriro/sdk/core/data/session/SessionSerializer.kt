package com.fenriro.sdk.core.data.session

/**
 * Stores sessions.
 */
interface SessionSerializer
