/*
 * Downloads a remote audio file into the draft storage's audio directory and returns a file Uri
 * for it. The request and the write run on the IO dispatcher. On any error the file is deleted and
 * a Failure is returned: HTTP errors are mapped through the exception parser, a missing network
 * becomes ConnectionError, and anything else becomes Unknown.
 */
package com.fenriro.sdk.audiobrowser.feedfm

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

class FeedFmDownloader(
    private val service: FeedFmApiService,
    private val draftManager: DraftManager,
    private val exceptionParser: ApiExceptionParser,
    private val headers: Map<String, String>,
) : SdkDownloadManager {

    override suspend fun download(remoteUri: Uri, fileName: String): Result<Uri> {
        // The path is resolved before the try, so every catch block can delete it; for example,
        // fileName "42" becomes audioDir/42.mp3.
        val file = File(draftManager.getStorageProvider().audioDir, "$fileName.mp3")

        return withContext(Dispatchers.IO) {
            try {
                service.api
                    .downloadFile(remoteUri.toString(), headers)
                    .run {
                        // An existing file with the same name is reused rather than recreated
                        // before the stream is written into it.
                        if (file.exists().not()) {
                            file.createNewFile()
                        }
                        byteStream().saveToFile(file.absolutePath)
                    }

                // The cast lets the try expression take the type Result<Uri> shared with the
                // Failure branches.
                Result.Data(Uri.fromFile(file)) as Result<Uri>
            } catch (e: HttpException) {
                SdkLogger.warning("FeedFm", "Error while downloading track: ${e.message}")

                // Deleting removes any partly written file, so a failed download leaves no
                // truncated mp3 behind.
                file.delete()
                Result.Failure(
                    exceptionParser.parse(ApiException(code = e.code(), errors = e.message()))
                )
            } catch (e: VideoEditorNetworkUnavailableException) {
                // A network outage gets its own error type, so callers can tell a connection
                // problem from a server error.
                SdkLogger.warning("FeedFm", "Error while downloading track: ${e.message}")
                file.delete()
                Result.Failure(
                    TrackLoadingException.ConnectionError()
                )
            } catch (e: Exception) {
                // This catch-all comes last, so the specific cases above are matched first; errors
                // while writing the file also end here.
                SdkLogger.warning("FeedFm", "Error while downloading track: ${e.message}")

                file.delete()
                Result.Failure(TrackLoadingException.Unknown())
            }
        }
    }
}
