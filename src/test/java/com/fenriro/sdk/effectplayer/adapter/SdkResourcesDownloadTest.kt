/*
 * Runs the resource downloader against a local JDK HTTP server. The success case checks that the
 * served zip is unpacked into storage without its top folder and without entries whose paths leave
 * storage. The error case checks that an HTTP error yields false and leaves no archive file. serve
 * registers one path and starts the server, and archive builds the zip bytes it serves. The server
 * is stopped after each test.
 */
package com.fenriro.sdk.effectplayer.adapter

import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Engine resources downloaded from a URL on this machine, then unpacked. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SdkResourcesDownloadTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Port 0 lets the system pick a free port, which serve reads back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @After
    fun tearDown() {
        server.stop(0)
    }

    /**
     * Answers every request to the path with the given status and body, then starts the server and
     * returns the full URL.
     */
    private fun serve(path: String, status: Int, body: ByteArray): String {
        server.createContext(path) { exchange ->
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        return "http://127.0.0.1:${server.address.port}$path"
    }

    private fun archive(vararg entries: Pair<String, String>): ByteArray {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            entries.forEach { (name, text) ->
                zip.putNextEntry(ZipEntry(name))
                // Names ending in "/" are directory entries and get no content.
                if (!name.endsWith("/")) zip.write(text.toByteArray())
                zip.closeEntry()
            }
        }
        return bytes.toByteArray()
    }

    @Test
    fun downloadsTheArchiveAndUnpacksItWithoutItsPrefix() = runBlocking {
        val storage = folder.newFolder("storage")
        // Makes StatFs report 1000 blocks for the storage folder, all of them free and available.
        ShadowStatFs.registerStats(storage, 1000, 1000, 1000)
        // Served entries: the prefix folder, its android_nn subfolder, a model file, and an entry
        // whose name climbs out of storage with "..".
        val url = serve(
            "/resources.zip", 200,
            archive(
                "bnb-resources/" to "", "bnb-resources/android_nn/" to "",
                "bnb-resources/android_nn/model.bin" to "weights", "../escape.txt" to "outside"
            )
        )

        assertTrue(FenriroSdkResourcesDownloader.download(storage, url))

        val manager = EffectPlayerResourceManager(RuntimeEnvironment.getApplication().assets, storage, true)
        assertTrue(manager.init())
        // The model sits at nnDirPath/model.bin, so the "bnb-resources/" prefix was dropped during
        // unpacking.
        assertEquals("weights", File(manager.nnDirPath, "model.bin").readText())
        // The "../" entry would land beside the storage folder, so its absence shows it was not
        // written there.
        assertFalse(File(storage.parentFile, "escape.txt").exists())
    }

    @Test
    fun anHttpErrorIsReportedAsAFailedDownload() = runBlocking {
        val storage = folder.newFolder("storage")
        val url = serve("/missing.zip", 404, ByteArray(0))

        assertFalse(FenriroSdkResourcesDownloader.download(storage, url))
        // A failed download leaves no archive file in storage.
        assertFalse(File(storage, EffectPlayerResourceManager.RESOURCES_ZIP).exists())
    }
}
