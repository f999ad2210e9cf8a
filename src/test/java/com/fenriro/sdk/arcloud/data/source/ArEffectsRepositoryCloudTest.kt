/*
 * Lays out one mask, Beard, as files in a temporary folder and serves that folder from a local
 * server on a free loopback port. The server's address goes into Koin under the name
 * "arEffectsCloudUrl", and the test then asks Koin for the ArEffectsRepository, lists the masks
 * and downloads one. The unpacked files are checked against the ones written. Each test starts its
 * own server; tearDown stops the server and then Koin, which removes the address binding with
 * everything else.
 */
package com.fenriro.sdk.arcloud.data.source

import com.fenriro.sdk.StandInServer
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner

/** An AR mask offered by the AR cloud stand-in is listed, downloaded and unpacked. */
@RunWith(RobolectricTestRunner::class)
class ArEffectsRepositoryCloudTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        val effects = folder.newFolder("cloud")
        File(effects, "Beard/images").mkdirs()
        File(effects, "Beard/config.json").writeText("{\"scene\": \"Beard\"}")
        // The bytes run 0 to 63, so the downloaded copy can be checked by its length of 64.
        File(effects, "Beard/images/beard.png").writeBytes(ByteArray(64) { it.toByte() })
        server = StandInServer("arcloud", "--dir", effects.path)
        // Bound only after the server exists, because the address carries the port the server
        // picked when it was built.
        loadKoinModules(module { single(named("arEffectsCloudUrl")) { server.address } })
    }

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    @Test
    fun cloudMaskIsListedDownloadedAndUnpacked() = runBlocking {
        val repository = GlobalContext.get().get<ArEffectsRepository>()

        val listed = (repository.getEffects() as EffectsLoadingResult.Success).data
        assertEquals(listOf("Beard"), listed.map { it.name })
        val mask = listed.single()
        // Before download the mask is only listed: not yet downloaded, and its uri points at the
        // local server.
        assertTrue(!mask.isDownloaded && mask.uri.startsWith("http://127.0.0.1:"))

        val loaded = (repository.getEffectData(mask) as EffectsLoadingResult.Success).data
        assertTrue(loaded.isDownloaded)
        // After download the uri names a local folder, and the archive's files sit under it with
        // their paths kept.
        val dir = File(loaded.uri)
        assertEquals("{\"scene\": \"Beard\"}", File(dir, "config.json").readText())
        assertEquals(64L, File(dir, "images/beard.png").length())
    }
}
