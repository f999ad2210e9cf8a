package com.fenriro.sdk

import org.junit.Assert.assertTrue
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

/**
 * A stand-in server of stubs/ (stubs/NAME-server/server.py with [args]) on a free loopback port,
 * started for a test: it has answered once its banner is read.
 */
class StandInServer(name: String, vararg args: String) {
    val port: Int = ServerSocket(0).use { it.localPort }
    val address = "http://127.0.0.1:$port/"
    val process: Process = ProcessBuilder(
        listOf("python3", "stubs/$name-server/server.py", *args, "--port", port.toString(), "--host", "127.0.0.1")
    ).redirectErrorStream(true).start()

    init {
        val banner = process.inputStream.bufferedReader().readLine().orEmpty()
        assertTrue(banner, banner.contains("stand-in on"))
        // keep reading the log so the server never blocks on a full pipe
        Thread { process.inputStream.bufferedReader().forEachLine { } }.apply { isDaemon = true }.start()
    }

    fun stop() {
        process.destroy()
        process.waitFor(5, TimeUnit.SECONDS)
    }
}
