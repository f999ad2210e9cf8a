package com.fenriro.sdk.core.data

/**
 * Whether the device has a network connection.
 */
enum class ConnectionState {
    Connected,
    Disconnected
}

fun ConnectionState.isConnected(): Boolean = this == ConnectionState.Connected
