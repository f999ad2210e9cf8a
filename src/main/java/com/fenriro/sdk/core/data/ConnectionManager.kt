/*
 * Exposes the connection state as a StateFlow seeded at construction. Starting registers a
 * callback for internet-capable networks that keeps the state updated, and stopping unregisters
 * it. Both methods are synchronized, and start returns early while a callback is held, so repeated
 * starts register only one callback.
 */
package com.fenriro.sdk.core.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Follows the network connection of the device while listening is started.
 */
class ConnectionManager(context: Context) {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Must stay below connectivityManager, because currentState runs in this initializer and reads
     * it.
     */
    private val _hasConnection = MutableStateFlow(currentState())

    /**
     * The connection state; updated only between [startListenConnectionChanges] and
     * [stopListenConnectionChanges].
     */
    val hasConnection: StateFlow<ConnectionState> = _hasConnection.asStateFlow()

    private var callback: ConnectivityManager.NetworkCallback? = null

    @Synchronized
    fun startListenConnectionChanges() {
        if (callback != null) return
        // Refreshes the state, since nothing updated it while not listening.
        _hasConnection.value = currentState()
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                _hasConnection.value = ConnectionState.Connected
            }

            override fun onLost(network: Network) {
                // Recomputes the state instead of setting Disconnected, because another network
                // may still be active when one is lost.
                _hasConnection.value = currentState()
            }
        }
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        connectivityManager.registerNetworkCallback(request, networkCallback)
        callback = networkCallback
    }

    @Synchronized
    fun stopListenConnectionChanges() {
        // A stop without a prior start does nothing.
        callback?.let { connectivityManager.unregisterNetworkCallback(it) }
        callback = null
    }

    private fun currentState(): ConnectionState {
        // With no active network the capabilities are null, which the == true test treats as
        // Disconnected.
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        return if (capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true) {
            ConnectionState.Connected
        } else {
            ConnectionState.Disconnected
        }
    }
}
