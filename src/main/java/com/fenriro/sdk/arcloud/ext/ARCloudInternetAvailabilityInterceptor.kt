/*
 * OkHttp interceptor that lets a request proceed only when the active network reports Wi-Fi,
 * cellular, Bluetooth or Ethernet transport. With no active network, no capabilities, or none of
 * those four transports, the call fails with an IOException before it reaches the network.
 */
package com.fenriro.sdk.arcloud.ext

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class ARCloudInternetAvailabilityInterceptor(private val connectivityManager: ConnectivityManager) : Interceptor {
	/**
	 * Created once per interceptor, so the same exception object is thrown on every failed check.
	 */
	private val ioException: IOException = VideoEditorNetworkUnavailableException()
	
	override fun intercept(chain: Interceptor.Chain): Response {
		val network = connectivityManager.activeNetwork ?: throw ioException
		
		val config = connectivityManager.getNetworkCapabilities(network) ?: throw ioException
		when {
			config.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> return chain.proceed(chain.request())
			config.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> return chain.proceed(chain.request())
			config.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> return chain.proceed(chain.request())
			config.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> return chain.proceed(chain.request())
		}
		throw ioException
	}
}
