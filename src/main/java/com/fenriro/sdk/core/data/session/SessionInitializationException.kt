package com.fenriro.sdk.core.data.session

/**
 * The storage of a session could not be prepared.
 */
class SessionInitializationException(message: String) : IllegalStateException(message)
