/*
 * Keeps auto cut files under cacheDir/autocut: the unpacked data archive in data and track audio
 * in tracks, where each track file is named from its URL. The paths from getSegmentsPath and
 * getTemplatesPath only point at files after downloadZipArchive has finished. prepareFirstTrack
 * parks a background download in preparedTracks, and downloadAudioTrack takes it out and awaits
 * it, or downloads the track itself while reporting progress. Track details and recommended ids
 * come from the first loader whose allowed() is true.
 */
package com.fenriro.sdk.ve.data.autocut

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.core.data.autocut.AutoCutTrackInfo
import com.fenriro.sdk.core.data.autocut.AutoCutTrackLoader
import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.ResponseBody

internal const val TAG_AUTO_CUT = "AutoCut"

/**
 * Auto cut data: the engine's data archive (config.audioDataUrl) and the track audio from the
 * network, kept in the cache folder; track details from the first music service the licence
 * allows.
 */
internal class AutoCutDataSource(
    context: Context,
    private val config: AutoCutConfig,
    private val apiService: AutoCutApiService,
    private val trackLoaders: List<AutoCutTrackLoader>
) {

    private val rootDir = File(context.cacheDir, DIR_AUTO_CUT)
    private val dataDir = File(rootDir, DIR_DATA)
    private val tracksDir = File(rootDir, DIR_TRACKS)

    /**
     * Track downloads started ahead by prepareFirstTrack, by URL.
     */
    private val preparedTracks = mutableMapOf<String, Deferred<File>>()

    /**
     * Without a trackUrl or an allowed loader, the result is track.id itself.
     */
    fun extractRecommendedSoundTrackId(track: AutoCutTrack): String =
        track.trackUrl?.let { url -> allowedLoader()?.provideRecommendedSoundTrackId(url, track.id) } ?: track.id

    /**
     * Downloads and unpacks the data archive once; later calls reuse the unpacked folder.
     */
    suspend fun downloadZipArchive() {
        // Having both folders counts as a finished unpack, since a failed unpack removes the whole
        // folder.
        if (File(dataDir, DIR_SEGMENTS).exists() && File(dataDir, DIR_TEMPLATES).exists()) return
        if (config.audioDataUrl.isEmpty()) throw IOException("Auto cut data URL is not set")
        val body = apiService.autoCutApi.getData(config.audioDataUrl)
        // Clears leftovers of an earlier archive so they don't mix with the new one.
        dataDir.deleteRecursively()
        dataDir.mkdirs()
        try {
            body.use { unzip(it, dataDir) }
        } catch (e: Throwable) {
            // Any failure, cancellation included, clears the folder so the check above does not
            // pass on a half-unpacked archive, and the next call downloads again.
            dataDir.deleteRecursively()
            throw e
        }
    }

    fun getSegmentsPath(): String = File(dataDir, DIR_SEGMENTS).absolutePath

    fun getTemplatesPath(): String = File(dataDir, DIR_TEMPLATES).absolutePath

    /**
     * Null when no music service is allowed or the track cannot be loaded.
     */
    suspend fun getTrackInfo(trackId: String): AutoCutTrackInfo? = allowedLoader()?.getTrackInfo(trackId)

    /**
     * Starts downloading the track in coroutineScope, so a later downloadAudioTrack finds it.
     */
    fun prepareFirstTrack(coroutineScope: CoroutineScope, trackUrl: String) {
        // The lock guards the map, which is shared with downloadAudioTrack; a second call for the
        // same URL does nothing.
        synchronized(preparedTracks) {
            if (preparedTracks.containsKey(trackUrl)) return
            preparedTracks[trackUrl] = coroutineScope.async(Dispatchers.IO) {
                downloadTrackFile(trackUrl) {}
            }
        }
    }

    /**
     * Started, then Progress in percent while the audio is loading, then Success with the file or
     * Error.
     */
    fun downloadAudioTrack(trackId: String, url: String): Flow<DownloadState> = flow {
        emit(DownloadState.Started)
        // Removing the entry means a prepared download is used once; later calls find the finished
        // file on disk instead.
        val prepared = synchronized(preparedTracks) { preparedTracks.remove(url) }
        // If the prepared download failed, runCatching yields null and a fresh download runs, this
        // time with Progress. An awaited or cached file brings no Progress.
        val file = prepared?.let { runCatching { it.await() }.getOrNull() }
            ?: downloadTrackFile(url) { progress -> emit(DownloadState.Progress(trackId, progress)) }
        emit(DownloadState.Success(trackId, file))
    }.catch { e ->
        emit(DownloadState.Error(trackId, e.message))
    }.flowOn(Dispatchers.IO)

    private fun allowedLoader(): AutoCutTrackLoader? = trackLoaders.firstOrNull { it.allowed() }

    private suspend fun downloadTrackFile(url: String, onProgress: suspend (Int) -> Unit): File {
        val file = File(tracksDir, trackFileName(url))
        // A file under the final name is always a whole download, because of the rename below.
        if (file.exists()) return file
        tracksDir.mkdirs()
        // Bytes go to the .part file first; an interrupted download leaves only that file, and the
        // next attempt truncates it.
        val partFile = File(tracksDir, file.name + PART_SUFFIX)
        apiService.autoCutApi.getTrack(url).use { body ->
            val total = body.contentLength()
            var loaded = 0L
            var lastProgress = -1
            body.byteStream().use { input ->
                partFile.outputStream().use { output ->
                    val buffer = ByteArray(BUFFER_SIZE)
                    while (true) {
                        val read = input.read(buffer)
                        if (read == -1) break
                        output.write(buffer, 0, read)
                        loaded += read
                        // contentLength is -1 when unknown, and then no progress is sent. Example:
                        // total 2000 and loaded 500 give 25; a callback fires only when the
                        // percent changes.
                        if (total > 0) {
                            val progress = (loaded * 100 / total).toInt()
                            if (progress != lastProgress) {
                                lastProgress = progress
                                onProgress(progress)
                            }
                        }
                    }
                }
            }
        }
        // A failed rename throws, which downloadAudioTrack turns into Error.
        if (!partFile.renameTo(file)) throw IOException("Cannot save track $url")
        return file
    }

    /**
     * Example: "https://host/a/song.mp3" gives "track_<hash>.mp3".
     */
    private fun trackFileName(url: String): String {
        val extension = Uri.parse(url).lastPathSegment?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() }
            ?: DEFAULT_TRACK_EXTENSION
        return "track_${abs(url.hashCode())}.$extension"
    }

    /**
     * Entries that would land outside targetDir are refused.
     */
    private fun unzip(body: ResponseBody, targetDir: File) {
        // The trailing separator stops a sibling such as "data2" from passing the prefix test.
        // Example: the entry "../x" resolves to autocut/x and is refused.
        val canonicalTarget = targetDir.canonicalPath + File.separator
        ZipInputStream(body.byteStream()).use { zis ->
            var entry = zis.nextEntry
            while (entry != null) {
                val outFile = File(targetDir, entry.name)
                if (!outFile.canonicalPath.startsWith(canonicalTarget)) {
                    throw IOException("Invalid zip entry: ${entry.name}")
                }
                if (entry.isDirectory) {
                    outFile.mkdirs()
                } else {
                    // Parent folders are created because an archive may list files without their
                    // directory entries.
                    outFile.parentFile?.mkdirs()
                    // copyTo reads only the bytes of the current entry.
                    outFile.outputStream().use { zis.copyTo(it) }
                }
                zis.closeEntry()
                entry = zis.nextEntry
            }
        }
    }

    /**
     * Layout: autocut/data/segments, autocut/data/templates, and autocut/tracks with .part files
     * while downloading.
     */
    private companion object {
        const val DIR_AUTO_CUT = "autocut"
        const val DIR_DATA = "data"
        const val DIR_TRACKS = "tracks"
        const val DIR_SEGMENTS = "segments"
        const val DIR_TEMPLATES = "templates"
        const val PART_SUFFIX = ".part"
        const val DEFAULT_TRACK_EXTENSION = "mp3"
        const val BUFFER_SIZE = 8192
    }
}
