package com.fenriro.sdk.veui.ui.sticker

import android.os.Looper
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.stickers.GifPickerConfigurations
import com.fenriro.sdk.veui.data.stickers.GiphyApiService
import com.fenriro.sdk.veui.ui.sticker.EditorStickersViewModel.State
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The sticker picker's paging (job 15): pages until the service's total, and the offline state. */
@RunWith(RobolectricTestRunner::class)
class EditorStickersViewModelTest {

    @get:Rule
    val folder = TemporaryFolder()

    private var server: Process? = null

    @After
    fun tearDown() {
        server?.destroy()
        stopKoin()
    }

    private fun waitFor(condition: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not met")
    }

    @Test(timeout = 60_000)
    fun pagesUpToTheTotalThenReportsNoConnectionWhenTheServiceIsGone() {
        val gifs = folder.newFolder("gifs")
        listOf("a_cat", "b_cat", "c_cat").forEach { File(gifs, "$it.gif").writeBytes(byteArrayOf(0x47, 0x49, 0x46)) }
        val port = ServerSocket(0).use { it.localPort }
        server = ProcessBuilder("python3", "stubs/gif-server/server.py", "--dir", gifs.path, "--port", port.toString())
            .redirectErrorStream(true).start().also { it.inputStream.bufferedReader().readLine() }
        loadKoinModules(module { single(named("giphyApiUrl")) { "http://127.0.0.1:$port/" } })
        val koin = GlobalContext.get()
        val viewModel = EditorStickersViewModel(
            koin.get<GiphyApiService>(),
            koin.get<StickerLoader>(),
            object : GifPickerConfigurations {
                override val pageSize = 2
                override val columnCount = 3
            },
            RuntimeEnvironment.getApplication().cacheDir
        )

        viewModel.search("cat")
        waitFor { viewModel.state.value == State.LOADED }
        assertEquals(listOf("a_cat", "b_cat"), viewModel.stickers.value!!.map { it.id })
        viewModel.loadNextPage()
        waitFor { viewModel.stickers.value!!.size == 3 && viewModel.state.value == State.LOADED }
        // All three are loaded: no further page is asked for.
        viewModel.loadNextPage()
        assertEquals(State.LOADED, viewModel.state.value)

        viewModel.search("dog")
        waitFor { viewModel.state.value == State.EMPTY }

        server!!.destroy()
        server!!.waitFor(5, TimeUnit.SECONDS)
        viewModel.search("cat")
        waitFor { viewModel.state.value == State.NO_CONNECTION }
        assertEquals(emptyList<Any>(), viewModel.stickers.value)
    }
}
