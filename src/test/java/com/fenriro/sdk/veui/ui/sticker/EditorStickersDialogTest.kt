/*
 * Shows EditorStickersDialog in a HostActivity that keeps the params it is handed, while a
 * StandInServer serves two GIF files from a temporary folder at the address bound under
 * "giphyApiUrl". The test waits for both stickers, filters with "dog", taps the one left and
 * checks the resulting StickerEffectCreationParams. It then prepares TimelineManager with an 8000
 * ms playlist and gives those params to ObjectEffectEditorViewModel, which places the sticker and
 * later moves it. The server and Koin are torn down after each test.
 */
package com.fenriro.sdk.veui.ui.sticker

import android.net.Uri
import android.os.Looper
import android.util.Size
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.StandInServer
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.setLicense
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.data.session.SerializableVideoPlaylist
import com.fenriro.sdk.veui.data.session.SerializableVideoSource
import com.fenriro.sdk.veui.data.session.emptySessionV2
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.ObjectEffectEditorViewModel
import com.fenriro.sdk.veui.ui.OnStickerEffectChangeHandler
import com.fenriro.sdk.veui.ui.editing.TimelineManager
import com.fenriro.sdk.waitFor
import java.io.File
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Stickers searched on the GIF service stand-in; the one tapped is placed on the timeline as
 * the object editor places it (its high resolution fetched), and moved in time.
 */
@RunWith(RobolectricTestRunner::class)
class EditorStickersDialogTest {

    /**
     * Keeps only the last sticker added and ignores cancelling, so the test can poll added.
     */
    class HostActivity : AppCompatActivity(), OnStickerEffectChangeHandler {
        var added: StickerEffectCreationParams? = null
        override fun onStickerEffectAdded(params: StickerEffectCreationParams) {
            added = params
        }
        override fun onBottomSheetCanceled() = Unit
    }

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Started in setUp and stopped in tearDown.
     */
    private lateinit var server: StandInServer

    companion object {
        // A one-colour GIF whose logical screen is 4 x 2.
        val gif = byteArrayOf(
            0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 4, 0, 2, 0, 0x80.toByte(), 0, 0, 0xFF.toByte(), 0, 0, 0, 0, 0,
            0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3B
        )
    }

    @Before
    fun setUp() {
        setLicense(License(supportsVeSdk = true))
        val gifs = folder.newFolder("gifs")
        // Both files hold the same bytes, so only their names tell them apart: sad_dog becomes id
        // "sad_dog" and title "sad dog", as asserted below.
        File(gifs, "happy_cat.gif").writeBytes(gif)
        File(gifs, "sad_dog.gif").writeBytes(gif)
        server = StandInServer("gif", "--dir", gifs.path)
        // Registered in Koin as a single under the "giphyApiUrl" qualifier.
        loadKoinModules(module { single(named("giphyApiUrl")) { server.address } })
    }

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    @Test(timeout = 60_000)
    fun searchesPlacesAndMovesThePickedSticker() {
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val dialog = EditorStickersDialog.newInstance()
        dialog.show(host.supportFragmentManager, "EditorStickersDialog")
        shadowOf(Looper.getMainLooper()).idle()
        val view = dialog.requireView()
        val grid = view.requireViewById<RecyclerView>(R.id.editorStickersRv)
        // Polls until the grid lists both files.
        waitFor { grid.adapter!!.itemCount == 2 }

        view.requireViewById<EditText>(com.fenriro.sdk.core.ui.R.id.editorSearchTextView).setText("dog")
        // Also waits for the holder at position 0 to exist, because the next line uses !! on it.
        waitFor { grid.adapter!!.itemCount == 1 && grid.findViewHolderForAdapterPosition(0) != null }
        val item = grid.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("sad dog", item.contentDescription)
        item.performClick()

        waitFor { host.added != null }
        val added = host.added!!
        assertEquals("sad_dog" to "sad dog", added.id to added.title)
        assertEquals(4 to 2, added.width to added.height)
        // The buffer holds the whole GIF, byte for byte in length.
        assertEquals(gif.size, added.stickerBuffer.remaining())
        assertTrue(added.hiResUrl.endsWith("/gifs/sad_dog.gif"))

        val koin = GlobalContext.get()
        val source = SerializableVideoSource(
            Uri.parse("file:///videos/a.mp4"), 0, 8000, 8000, Rotation.ROTATION_0, VideoSourceType.GALLERY, false, Uri.EMPTY, true
        )
        // The timeline is prepared from emptySessionV2 with only its playlist replaced by the 8000
        // ms source.
        koin.get<TimelineManager>().prepare(emptySessionV2.copy(playlist = SerializableVideoPlaylist(listOf(source), emptyList())), Size(720, 1280), false, 0)
        val editor = koin.get<ObjectEffectEditorViewModel>()
        val stickers = editor.getEffectListDataForType(ObjectEffect.StickerEffect::class.java)
        // An empty observer keeps the LiveData observed for the rest of the test, so the polling
        // below sees updated values.
        stickers.observeForever { }
        editor.putStickerEffect(added)
        // Placing is finished only once the high-resolution version is loaded, so the test waits
        // for isHiRes.
        waitFor { (stickers.value?.singleOrNull() as? ObjectEffect.StickerEffect)?.isHiRes == true }
        val placed = stickers.value!!.single() as ObjectEffect.StickerEffect
        // The sticker is placed at 0 ms and lasts 3000 ms.
        assertEquals("sad dog" to (0L to 3000L), placed.title to (placed.startOnTimelineMs to placed.effectDurationMs))

        // The update shows in the list at once, with no waiting.
        editor.updateEffect(placed.copy(startOnTimelineMs = 5000, effectDurationMs = 2000))
        assertEquals(5000L to 2000L, stickers.value!!.single().let { it.startOnTimelineMs to it.effectDurationMs })
    }
}
