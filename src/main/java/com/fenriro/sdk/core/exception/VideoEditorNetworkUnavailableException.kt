package com.fenriro.sdk.core.exception

import java.io.IOException

/**
 * Thrown for a network request made while the device has no network connection.
 */
class VideoEditorNetworkUnavailableException(
    message: String = "Network unavailable"
) : IOException(message)
