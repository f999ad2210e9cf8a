package com.fenriro.sdk.core.license

import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.x_license_utils.Informer
import com.fenriro.sdk.x_license_utils.LicenseManager
import com.fenriro.sdk.x_license_utils.LicenseStatus
import kotlinx.coroutines.withContext

/**
 * Holds the licence of the SDK. The check is made by the native licence layer
 * ([LicenseManager]); when that layer cannot be loaded or rejects the token, the licence is not
 * valid and [license] has every feature off.
 */
object FenriroLicenseManager : AnalyticsSender {

    private const val TAG = "FenriroLicense"

    /**
     * The token passed to [initialize]; empty before it and after [release].
     */
    @Volatile
    var token: String = ""
        private set

    /**
     * Features of the current licence, [License.EMPTY] while the licence is not valid.
     */
    @Volatile
    var license: License = License.EMPTY
        private set

    @Volatile
    private var nativeManager: LicenseManager? = null

    /**
     * Creates the native licence manager for [token] and checks it.
     *
     * @return true only when the native layer reports the licence as valid.
     */
    @Synchronized
    fun initialize(token: String): Boolean {
        this.token = token
        nativeManager = createNativeManager(token)
        return check(nativeManager)
    }

    /**
     * Checks the licence again, off the main thread. Without a manager from [initialize] the
     * native layer's own instance is asked.
     */
    suspend fun isLicenseValid(): Boolean = withContext(CoroutineDispatcherProvider.IO) {
        checkCurrent()
    }

    /**
     * Checks the licence and hands the result to [callback] on the caller's thread before
     * returning.
     */
    fun getLicenseState(callback: LicenseStateCallback) {
        callback.onLicenseStateReceived(checkCurrent())
    }

    /**
     * Drops the native manager, the token and the licence features.
     */
    @Synchronized
    fun release() {
        nativeManager = null
        token = ""
        license = License.EMPTY
    }

    /**
     * Sends the event through the native layer when [collect] is set and a manager exists.
     */
    override fun processEvent(collect: Boolean, key: String, value: String) {
        if (!collect) return
        val manager = nativeManager ?: return
        try {
            Informer.sendEvent(manager, key, value)
        } catch (e: UnsatisfiedLinkError) {
            SdkLogger.warning(TAG, "Cannot send event = $key", e)
        }
    }

    @Synchronized
    private fun checkCurrent(): Boolean {
        val manager = nativeManager ?: nativeInstance()
        return check(manager)
    }

    /**
     * Valid only when the native layer says VALID; the licence JSON is read then. Any failure of
     * the native layer counts as not valid.
     */
    private fun check(manager: LicenseManager?): Boolean {
        if (manager == null) {
            license = License.EMPTY
            return false
        }
        return try {
            val status = manager.isExpired()
            if (status == LicenseStatus.VALID) {
                license = License.fromJson(manager.json)
                true
            } else {
                SdkLogger.error(TAG, "License is not valid, status = $status")
                license = License.EMPTY
                false
            }
        } catch (e: UnsatisfiedLinkError) {
            SdkLogger.error(TAG, "License layer is not available", e)
            license = License.EMPTY
            false
        } catch (e: Exception) {
            SdkLogger.error(TAG, "Cannot check license", e)
            license = License.EMPTY
            false
        }
    }

    private fun createNativeManager(token: String): LicenseManager? = try {
        LicenseManager.create(token)
    } catch (e: UnsatisfiedLinkError) {
        SdkLogger.error(TAG, "License layer is not available", e)
        null
    } catch (e: Exception) {
        SdkLogger.error(TAG, "Cannot create license manager", e)
        null
    }

    private fun nativeInstance(): LicenseManager? = try {
        LicenseManager.instance()
    } catch (e: UnsatisfiedLinkError) {
        SdkLogger.error(TAG, "License layer is not available", e)
        null
    } catch (e: Exception) {
        SdkLogger.error(TAG, "Cannot get license manager", e)
        null
    }
}
