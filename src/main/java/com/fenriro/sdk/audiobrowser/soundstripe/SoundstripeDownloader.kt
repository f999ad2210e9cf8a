/*
 * Copies a Soundstripe song file from its address into the draft's audio folder, named fileName
 * plus .mp3, and returns the file's Uri. The request and the write both run on the IO dispatcher.
 * HTTP errors go through the parser and I/O errors become a connection error; in both cases the
 * error is logged and the partial file is removed.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import android.net.Uri
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.ApiExceptionParser
import com.fenriro.sdk.audiobrowser.mubert.ApiException
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.saveToFile
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/** Downloads a Soundstripe song file into the draft's audio folder as NAME.mp3. */
class SoundstripeDownloader(
    private val soundstripeApiService: SoundstripeApiService,
    private val draftManager: DraftManager,
    private val apiExceptionParser: ApiExceptionParser,
) : SdkDownloadManager {

    override suspend fun download(remoteUri: Uri, fileName: String): Result<Uri> {
        // The .mp3 extension is always appended whatever the address serves, so a fileName already
        // ending in .mp3 gives NAME.mp3.mp3.
        val file = File(draftManager.getStorageProvider().audioDir, "$fileName.mp3")
        return withContext(Dispatchers.IO) {
            try {
                soundstripeApiService.api.downloadFile(remoteUri.toString()).byteStream().saveToFile(file.absolutePath)
                Result.Data(Uri.fromFile(file))
            } catch (e: HttpException) {
                SdkLogger.warning(SoundstripeApiService.TAG, "Error while downloading track: ${e.message}")
                // Deleting here keeps a half-written file from passing for a finished download.
                file.delete()
                Result.Failure(apiExceptionParser.parse(ApiException(e.code(), e.message())))
            } catch (e: IOException) {
                SdkLogger.warning(SoundstripeApiService.TAG, "Error while downloading track: ${e.message}")
                file.delete()
                // Any other exception is not caught and leaves the method.
                Result.Failure(TrackLoadingException.ConnectionError())
            }
        }
    }
}
