/*
 * Downloads a remote track into the draft storage's audio directory as an mp3 file and returns the
 * file's Uri wrapped in a Result. The fetch and the file write both run on the IO dispatcher. If
 * one of the caught exceptions is thrown, the possibly partial file is deleted and the error is
 * turned into a Failure. HTTP errors go through the exception parser, an unavailable network
 * becomes a connection error, and any other Exception becomes an unknown error.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import android.net.Uri
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.ApiExceptionParser
import com.fenriro.sdk.audiobrowser.mubert.ApiException
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.saveToFile
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

internal class MusicLibraryDownloader(
    private val musicLibraryApiService: MusicLibraryApiService,
    private val draftManager: DraftManager,
    private val exceptionParser: ApiExceptionParser
) : SdkDownloadManager {
    companion object {
        private const val LOG_TAG = "MusicLibraryDownloader"
    }

    override suspend fun download(remoteUri: Uri, fileName: String): Result<Uri> {
        // The name gets an .mp3 suffix, so a fileName of "track1" becomes track1.mp3 in the audio
        // directory. The file is only created when it does not already exist.
        val file = File(draftManager.getStorageProvider().audioDir, "${fileName}.mp3")

        return withContext(Dispatchers.IO) {
            try {
                val body = musicLibraryApiService.musicLibraryApi.downloadFile(remoteUri.toString())

                if (!file.exists()) {
                    file.createNewFile()
                }
                body.byteStream().saveToFile(file.absolutePath)

                val uri = Uri.fromFile(file)

                Result.Data(uri)
            } catch (ex: HttpException) {
                SdkLogger.warning(LOG_TAG, "Error while downloading track: ${ex.message}")
                file.delete()
                // Server errors keep their status code and message so the parser can map them to a
                // specific failure.
                Result.Failure(exceptionParser.parse(ApiException(ex.code(), ex.message())))
            } catch (ex: VideoEditorNetworkUnavailableException) {
                SdkLogger.warning(LOG_TAG, "Error while downloading track: ${ex.message}")
                file.delete()
                Result.Failure(TrackLoadingException.ConnectionError())
            } catch (ex: Exception) {
                SdkLogger.warning(LOG_TAG, "Error while downloading track: ${ex.message}")
                file.delete()
                Result.Failure(TrackLoadingException.Unknown())
            }
        }
    }
}
