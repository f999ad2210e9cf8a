/*
 * Drives the sticker picker's view model against a local GIF service that serves three files,
 * checking paging, an empty search and the offline state. The service's address has to be
 * registered in Koin under "giphyApiUrl" before the service is fetched, so that the service talks
 * to the local server. Each step waits on the observable state before it asserts on the sticker
 * list.
 */
package com.fenriro.sdk.veui.ui.sticker

import com.fenriro.sdk.StandInServer
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.stickers.GifPickerConfigurations
import com.fenriro.sdk.veui.data.stickers.GiphyApiService
import com.fenriro.sdk.veui.ui.sticker.EditorStickersViewModel.State
import com.fenriro.sdk.waitFor
import java.io.File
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

/** The sticker picker's paging: pages until the service's total, and the offline state. */
@RunWith(RobolectricTestRunner::class)
class EditorStickersViewModelTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Kept so tearDown can stop the server even when the test fails early; null until the test
     * starts one.
     */
    private var server: StandInServer? = null

    @After
    fun tearDown() {
        server?.stop()
        // Stopping Koin lets the next test start from a fresh context.
        stopKoin()
    }

    @Test(timeout = 60_000)
    fun pagesUpToTheTotalThenReportsNoConnectionWhenTheServiceIsGone() {
        val gifs = folder.newFolder("gifs")
        // Only the names matter: each id is a file name without ".gif", so the files sort as
        // a_cat, b_cat, c_cat.
        listOf("a_cat", "b_cat", "c_cat").forEach { File(gifs, "$it.gif").writeBytes(byteArrayOf(0x47, 0x49, 0x46)) }
        // The also block stores the server for tearDown.
        val gifServer = StandInServer("gif", "--dir", gifs.path).also { server = it }
        loadKoinModules(module { single(named("giphyApiUrl")) { gifServer.address } })
        val koin = GlobalContext.get()
        val viewModel = EditorStickersViewModel(
            koin.get<GiphyApiService>(),
            koin.get<StickerLoader>(),
            object : GifPickerConfigurations {
                // Three matches at two per page: the first page holds a_cat and b_cat, and the
                // second holds only c_cat.
                override val pageSize = 2
                override val columnCount = 3
            },
            RuntimeEnvironment.getApplication().cacheDir
        )

        viewModel.search("cat")
        waitFor { viewModel.state.value == State.LOADED }
        assertEquals(listOf("a_cat", "b_cat"), viewModel.stickers.value!!.map { it.id })
        viewModel.loadNextPage()
        // This waits for both conditions, since the list and the state are separate values.
        waitFor { viewModel.stickers.value!!.size == 3 && viewModel.state.value == State.LOADED }
        // All three are loaded: no further page is asked for.
        viewModel.loadNextPage()
        // This is checked at once, because at the total no request starts and the state never
        // leaves LOADED.
        assertEquals(State.LOADED, viewModel.state.value)

        viewModel.search("dog")
        waitFor { viewModel.state.value == State.EMPTY }

        gifServer.stop()
        viewModel.search("cat")
        // With the server stopped the request fails, and the earlier cat results are cleared
        // rather than kept.
        waitFor { viewModel.state.value == State.NO_CONNECTION }
        assertEquals(emptyList<Any>(), viewModel.stickers.value)
    }
}
