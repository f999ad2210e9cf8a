/*
 * Merges bundled masks with a cloud catalogue and turns a chosen cloud mask into a local folder.
 * prepareInitialEffects starts the asset copy in scope. getEffects awaits that copy, then reads
 * the cloud list through loadCloudEffects, which fetches it with execute and caches it in
 * cloudEffects. getEffectData finds the effect again in that list and calls download, which
 * streams the zip, unpacks it, marks the folder with the etag and swaps the result into the cache.
 * Both cloud paths run inside lock, and any Exception comes back as EffectsLoadingResult.Error
 * instead of being thrown.
 */
package com.fenriro.sdk.arcloud.data.source

import android.util.Log
import com.fenriro.sdk.arcloud.data.ArEffectsResourceManager
import com.fenriro.sdk.arcloud.data.AssetEffectsProvider
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult
import com.fenriro.sdk.arcloud.ext.UnpackFileException
import com.fenriro.sdk.arcloud.ext.unpackZip
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * AR masks: the ones bundled in the app assets and the ones offered by the AR cloud at cloudUrl.
 * An empty cloudUrl means no cloud; then only the bundled masks are offered.
 *
 * The cloud answers GET <cloudUrl>effects with
 * {"effects": [{"name": "...", "preview": "<url>", "url": "<zip url>", "etag": "..."}]}, addresses
 * relative to cloudUrl allowed. A zip holds one folder named like the effect. A downloaded effect
 * is kept in storageEffectsDir/<name>, its etag in <name>/.etag.
 */
class ArEffectsRepository(
    private val cloudUrl: String,
    networkAvailabilityInterceptor: Interceptor,
    private val assetEffectsProvider: AssetEffectsProvider,
    private val arEffectsResourceManager: ArEffectsResourceManager,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    /**
     * Every request passes the shared network-check interceptor first, then gets 60 seconds to
     * connect and 60 seconds for each read.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(networkAvailabilityInterceptor)
        .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .build()

    /**
     * With SupervisorJob, a failed asset copy ends only its own Deferred; the exception surfaces
     * at await in getEffects.
     */
    private val scope = CoroutineScope(SupervisorJob() + ioDispatcher)
    /**
     * Held around every loadCloudEffects call, so one coroutine at a time reads and writes
     * cloudEffects, and two requests for the same mask download it once.
     */
    private val lock = Mutex()

    /**
     * Written by prepareInitialEffects on the caller's thread and read in getEffects on
     * ioDispatcher.
     */
    @Volatile
    private var assetEffects: Deferred<List<ArEffect>>? = null
    /**
     * Null until the first successful list load; a failed load leaves it null, so the next call
     * asks the server again.
     */
    private var cloudEffects: List<ArEffect>? = null

    /**
     * Starts copying the bundled masks with these names out of the assets, in the background.
     */
    fun prepareInitialEffects(prioritizedMasks: Set<String>) {
        // Only the first call starts a copy; later calls keep that copy, whatever names they pass.
        if (assetEffects != null) return
        assetEffects = scope.async {
            assetEffectsProvider.loadMaskEffects(prioritizedMasks.toList())
        }
    }

    /**
     * The bundled masks, then the cloud masks with other names. The cloud list is loaded once; a
     * failure to load it gives Error.
     */
    suspend fun getEffects(): EffectsLoadingResult<List<ArEffect>> = withContext(ioDispatcher) {
        try {
            // Without an earlier prepareInitialEffects the bundled list is empty; a failed copy
            // rethrows here and turns the whole result into Error.
            val local = assetEffects?.await().orEmpty()
            // A blank address, including one of only whitespace, skips the network and the lock
            // entirely.
            val cloud = if (cloudUrl.isBlank()) emptyList() else lock.withLock { loadCloudEffects() }
            val localNames = local.map { it.name }.toSet()
            // Bundled masks win on a name clash: bundled [Beard] and cloud [Beard, Cat] give
            // [Beard (bundled), Cat].
            EffectsLoadingResult.Success(local + cloud.filter { it.name !in localNames })
        } catch (e: Exception) {
            Log.w(TAG, "Cannot load effects", e)
            EffectsLoadingResult.Error(e)
        }
    }

    /**
     * The effect with a local uri: a cloud effect is downloaded and unpacked first unless the same
     * version is already there.
     */
    suspend fun getEffectData(effect: ArEffect): EffectsLoadingResult<ArEffect> = withContext(ioDispatcher) {
        try {
            // An effect already downloaded, or one whose uri is a local path, comes back unchanged
            // without the lock or the network.
            if (effect.isDownloaded || !isNetworkAddress(effect.uri)) {
                EffectsLoadingResult.Success(effect)
            } else {
                lock.withLock {
                    // The caller's copy may be stale, so the effect is matched by name against the
                    // cached list, which holds the current uri and etag.
                    val known = loadCloudEffects().find { it.name == effect.name }
                        ?: throw MaskNotFoundException(effect.name)
                    // known counts as downloaded when its folder exists with a matching etag, so a
                    // request made after a finished download gets the local path.
                    val downloaded = if (known.isDownloaded) known else download(known)
                    // Puts the local copy into the cache, so later getEffects and getEffectData
                    // calls do not download the same version again.
                    cloudEffects = cloudEffects?.map { if (it.name == downloaded.name) downloaded else it }
                    EffectsLoadingResult.Success(downloaded)
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Cannot load effect = ${effect.name}", e)
            EffectsLoadingResult.Error(e)
        }
    }

    private fun loadCloudEffects(): List<ArEffect> {
        cloudEffects?.let { return it }
        val baseUrl = cloudUrl.toHttpUrlOrNull() ?: throw EffectsServerException("Invalid AR cloud address")
        val listUrl = baseUrl.resolve(PATH_EFFECTS) ?: throw EffectsServerException("Invalid AR cloud address")
        // use closes the response once the body is read; a null body becomes
        // EffectsServerException.
        val body = execute(listUrl).use { it.body?.string() } ?: throw EffectsServerException("Empty answer")
        val loaded = try {
            val items = JSONObject(body).getJSONArray(KEY_EFFECTS)
            (0 until items.length()).map { index ->
                val item = items.getJSONObject(index)
                val name = item.getString(KEY_NAME)
                // A relative address resolves against cloudUrl the same way as the list address;
                // an absolute one is kept as it is.
                val archiveUrl = baseUrl.resolve(item.getString(KEY_URL))?.toString()
                    ?: throw EffectsServerException("Invalid address of $name")
                // A missing or empty preview gives null, and so does one that resolve cannot read.
                val preview = item.optString(KEY_PREVIEW).takeIf { it.isNotEmpty() }
                    ?.let { baseUrl.resolve(it)?.toString() }
                val etag = item.optString(KEY_ETAG).takeIf { it.isNotEmpty() }
                val localDir = File(arEffectsResourceManager.storageEffectsDir, name)
                // An item with no etag counts as downloaded as soon as its folder exists, since
                // both sides are then null.
                val isDownloaded = localDir.isDirectory && readEtag(localDir) == etag
                // The id is the hash of the name, so the same name gives the same id on every
                // load.
                ArEffect(
                    name.hashCode(),
                    name,
                    if (isDownloaded) localDir.absolutePath else archiveUrl,
                    preview,
                    etag,
                    isDownloaded,
                    TYPE_MASK
                )
            }
        } catch (e: JSONException) {
            // Missing keys and malformed JSON both become EffectsServerException, so callers see
            // one exception type for unreadable server data.
            throw EffectsServerException(e.message)
        }
        cloudEffects = loaded
        return loaded
    }

    private fun download(effect: ArEffect): ArEffect {
        val url = effect.uri.toHttpUrlOrNull() ?: throw MaskNotFoundException(effect.name)
        val effectsDir = arEffectsResourceManager.storageEffectsDir
        // A name that is empty, "." or "..", or that holds a path separator, is rejected before
        // any file is made, so the zip and the folder sit directly inside storageEffectsDir.
        if (effect.name in setOf("", ".", "..") || effect.name.contains('/') || effect.name.contains('\\')) {
            throw MaskNotFoundException(effect.name)
        }
        val zipFile = File(effectsDir, "${effect.name}$ZIP_EXTENSION")
        val effectDir = File(effectsDir, effect.name)
        try {
            // Space is checked before writing: a 10 MB body needs 20 MB usable; an unknown length
            // of -1 skips the check and the copy goes ahead.
            execute(url).use { response ->
                val body = response.body ?: throw EffectsServerException("Empty answer")
                // The archive and its unpacked content are both on disk for a while.
                if (body.contentLength() > 0 && effectsDir.usableSpace < body.contentLength() * 2) {
                    throw NotEnoughDiskSpaceException()
                }
                zipFile.outputStream().use { body.byteStream().copyTo(it) }
            }
            // The older version is removed before unpacking, so its files do not mix with the new
            // ones.
            effectDir.deleteRecursively()
            // unpackZip must return a folder, or UnpackFileException follows.
            val unpacked = unpackZip(zipFile)
            if (!unpacked.isDirectory) throw UnpackFileException()
            // readEtag compares this .etag file on the next list load; an effect without an etag
            // gets no file.
            effect.etag?.let { File(unpacked, FILE_ETAG).writeText(it) }
            return effect.copy(uri = unpacked.absolutePath, isDownloaded = true)
        } catch (e: IOException) {
            // A write failure that leaves no usable space reaches the caller as
            // NotEnoughDiskSpaceException; any other IOException passes through unchanged.
            if (effectsDir.usableSpace == 0L) throw NotEnoughDiskSpaceException()
            throw e
        } finally {
            // The zip is deleted on success and on failure alike, so only the unpacked folder
            // stays.
            zipFile.delete()
        }
    }

    /**
     * Returns an open response that the caller must close. On a non-2xx answer the response is
     * closed here: 404 raises EffectNotFoundException with the address, and any other code raises
     * EffectsServerException such as "HTTP 500".
     */
    private fun execute(url: HttpUrl): Response {
        val response = client.newCall(Request.Builder().url(url).build()).execute()
        if (!response.isSuccessful) {
            response.close()
            if (response.code == HTTP_NOT_FOUND) throw EffectNotFoundException(url.toString())
            throw EffectsServerException("HTTP ${response.code}")
        }
        return response
    }

    /**
     * Null when the folder has no .etag file.
     */
    private fun readEtag(effectDir: File): String? =
        File(effectDir, FILE_ETAG).takeIf { it.exists() }?.readText()

    /**
     * Only http and https addresses count as network addresses; any other uri is treated as local.
     */
    private fun isNetworkAddress(uri: String) =
        uri.startsWith("http://") || uri.startsWith("https://")

    private companion object {
        const val TAG = "ArEffectsRepository"
        const val TIMEOUT_SECONDS = 60L
        const val TYPE_MASK = 1001
        const val HTTP_NOT_FOUND = 404
        const val PATH_EFFECTS = "effects"
        const val KEY_EFFECTS = "effects"
        const val KEY_NAME = "name"
        const val KEY_URL = "url"
        const val KEY_PREVIEW = "preview"
        const val KEY_ETAG = "etag"
        const val FILE_ETAG = ".etag"
        const val ZIP_EXTENSION = ".zip"
    }
}
