/*
 * Downloads an SDK resources archive from a full URL into a fixed file name inside the given
 * directory and reports success as a Boolean. It streams the response body to disk only after
 * checking that free space on the directory's file system is at least twice the advertised content
 * length. HTTP and other failures are logged and return false, while coroutine cancellation is
 * rethrown so that it still propagates to callers.
 */
package com.fenriro.sdk.effectplayer.adapter

import android.os.StatFs
import com.fenriro.sdk.core.ext.SdkLogger
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import retrofit2.HttpException

object FenriroSdkResourcesDownloader {

    const val TAG = "FenriroDownloader"

    /**
     * One shared service with default settings: no logging and 300-second timeouts.
     */
    private val apiService = FenriroResourceApiService()

    // Downloads the SDK resources archive into storageDir
    suspend fun download(
        storageDir: File,
        url: String
    ): Boolean {
        try {
            SdkLogger.debug(TAG, "Download, storageDir = $storageDir, url = $url")
            // Suspends until the response arrives; an HTTP error status surfaces as HttpException,
            // which the outer catch turns into false.
            val responseBody = apiService.resourcesApi.download(url)

            // Check if we have enough disk space.
            val stat = try {
                // If StatFs fails, the body is closed before the exception is rethrown, and the
                // generic catch then returns false.
                StatFs(storageDir.path)
            } catch (e: Exception) {
                responseBody.close()
                throw e
            }
            val availableSpace = stat.availableBytes
            // Require twice the archive size available on disk
            if (responseBody.contentLength() * 2 > availableSpace) {
                SdkLogger.warning(TAG, "Not enough disk space!")
                responseBody.close()
                return false
            }

            // FileOutputStream replaces any file already at this path.
            val downloadedPath = storageDir.absolutePath + "/bnb-resources.zip"
            val downloadedFile = File(downloadedPath)

            SdkLogger.debug(TAG, "Download file = $downloadedFile")

            try {
                // The use blocks close both streams even on failure; write errors are logged here
                // and return false without reaching the outer handlers.
                responseBody.byteStream().use { valueStream ->
                    FileOutputStream(downloadedFile).use { valueFileOutputStream ->
                        valueStream.copyTo(valueFileOutputStream)
                    }
                }
            } catch (e: Exception) {
                SdkLogger.warning(TAG, "Cannot write effect to memory", e)
                return false
            }

            SdkLogger.debug(TAG, "Downloaded!")
        } catch (e: HttpException) {
            SdkLogger.warning(TAG, "Cannot download SDK resources due to HTTP reason", e)
            return false
        } catch (e: CancellationException) {
            // Rethrown ahead of the generic catch so that cancellation is not turned into a false
            // result.
            throw e
        } catch (e: Exception) {
            SdkLogger.warning(TAG, "Cannot download resources", e)
            return false
        }
        return true
    }

}
