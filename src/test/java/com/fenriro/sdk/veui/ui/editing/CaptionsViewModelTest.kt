/*
 * Drives CaptionsViewModel against a running editor. The editor is a VideoEditorV2ViewModel
 * session on a 5 s MP4 written by hand, the captionsUrl property points at a local server, and the
 * device reports being online over Wi-Fi. Each caption check looks both at the view model's lists
 * and at the caption text effects held by EffectsManager, so each step confirms that the two stay
 * in step. Editing, restyling and deleting all post their work, so each step idles the main looper
 * before asserting. The finally block releases the view model, the editor and the shared video
 * player even when an assertion fails.
 */
package com.fenriro.sdk.veui.ui.editing

import android.graphics.Color
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.SurfaceView
import com.fenriro.sdk.StandInServer
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.domain.EffectsManager
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface
import com.fenriro.sdk.veui.ui.TextOnVideoTypefaceProvider
import com.fenriro.sdk.veui.ui.captions.data.CaptionsBottomSheetState
import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2ViewModel
import com.fenriro.sdk.veui.ui.editor.v2.giveLicenseAndEgl
import java.io.DataOutputStream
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
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Captions of the editor's video come from the captions stand-in; two lines are edited, the style and then a text style changed on all, all deleted. */
@RunWith(RobolectricTestRunner::class)
class CaptionsViewModelTest {

    /**
     * TemporaryFolder gives the test a fresh directory for the clip and the font file, and deletes
     * it afterwards.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        // Setup runs in this order: licence and EGL first, then the server. The server's address
        // followed by "captions" is published as the captionsUrl property before the test resolves
        // any view model.
        giveLicenseAndEgl(License(supportsVeSdk = true))
        server = StandInServer("captions")
        GlobalContext.get().setProperty("captionsUrl", server.address + "captions")
    }

    @After
    fun tearDown() {
        // Stops the server and then Koin after each test, so the next test starts with its own
        // server and its own singletons.
        server.stop()
        stopKoin()
    }

    /** An MP4 of [seconds] that holds only its movie header (ftyp, moov/mvhd). */
    private fun mp4(seconds: Int): File = folder.newFile("clip.mp4").apply {
        // Box sizes follow the MP4 layout: first a 16-byte ftyp box, then a moov box made of its 8
        // header bytes plus its one 108-byte mvhd child.
        DataOutputStream(outputStream()).use { out ->
            out.writeInt(16); out.writeBytes("ftypisom"); out.writeInt(0x200)
            out.writeInt(8 + 108); out.writeBytes("moov")
            out.writeInt(108); out.writeBytes("mvhd")
            // The mvhd fields are version/flags, creation time and modification time, all 0, then
            // a timescale of 1000 units per second and a duration of seconds × 1000. So mp4(5)
            // declares 5000 units, which is 5 s.
            out.writeInt(0); out.writeInt(0); out.writeInt(0); out.writeInt(1000); out.writeInt(seconds * 1000)
            // Pads mvhd to its declared 108 bytes. The lines above write 28 bytes (size, type and
            // five ints), so 80 zero bytes follow.
            out.write(ByteArray(108 - 28))
        }
    }

    @Test(timeout = 120_000)
    fun generatesEditsStylesAndDeletesCaptions() {
        val koin = GlobalContext.get()
        // The host's fonts: two system ones and a font file, which text styles need.
        val ttf = folder.newFile("Roboto-Regular.ttf").apply { writeBytes(ClassLoader.getSystemResourceAsStream("fonts/Roboto-Regular.ttf")!!.readBytes()) }
        // Only the Roboto entry carries a ttfFile. The text style applied later uses that file,
        // while Sans and Mono are system typefaces.
        val fonts = listOf(TextOnVideoTypeface("Sans", Typeface.SANS_SERIF), TextOnVideoTypeface("Mono", Typeface.MONOSPACE), TextOnVideoTypeface("Roboto", Typeface.DEFAULT, ttfFile = ttf))
        // Loads a TextOnVideoTypefaceProvider binding into the running Koin context, so the
        // captions code sees these three fonts.
        koin.loadModules(listOf(module { single<TextOnVideoTypefaceProvider> { TextOnVideoTypefaceProvider { fonts } } }))
        // The device is online over Wi-Fi.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        // The shadowed capabilities report internet access over Wi-Fi on the active network.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET); shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        // The range's 5000 ms matches the clip's declared 5 s. The last expected caption line ends
        // at that same 5 000 ms.
        val video = VideoRecordRange(durationMs = 5000, speed = 1f, sourceUri = Uri.fromFile(mp4(5)), mimeType = "video/mp4", type = VideoSourceType.GALLERY)
        val editor = koin.get<VideoEditorV2ViewModel>()
        val surface = SurfaceView(RuntimeEnvironment.getApplication()).holder
        // Observing forever keeps these LiveData active. No lifecycle owner observes them in this
        // test.
        editor.videoPlaylistData.observeForever {}
        editor.contentData.observeForever {}
        // onCreate receives the session built from the single video. The player state is then
        // released on the same surface holder.
        editor.onCreate(koin.get<EditorSessionHelper>().startEditorSessionV2(listOf(video)), false, surface)
        koin.get<VideoPlayerStateHelper>().release(surface)
        val effects = koin.get<EffectsManager>()
        // Reads the caption effects straight from EffectsManager. This is the second source that
        // the assertions compare with the view model's lists.
        fun captions() = effects.getEffects(true).filter { it.isCaptionEffect() }.map { it as ObjectEffect.TextEffect }
        val viewModel = koin.get<CaptionsViewModel>()
        try {
            // Observed forever for the same reason as the editor's LiveData above, so their values
            // are kept up to date during the test.
            viewModel.getListOfCaptionsForEditing().observeForever {}
            viewModel.getCaptionsBottomSheetState().observeForever {}
            viewModel.prepare()
            // The sheet's "try again": the video's sound goes to the service, its lines become captions.
            viewModel.tryAgainCaptionsCreation()
            // Polls for up to 60 s, idling the main looper every 50 ms so posted results are
            // delivered. The loop stops as soon as the preview list has items.
            val deadline = System.currentTimeMillis() + 60_000
            while (viewModel.getListOfCaptionsPreview().value.isNullOrEmpty() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
            // One more idle delivers anything posted after the loop ended, such as the
            // bottom-sheet state.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(CaptionsBottomSheetState.ProcessingCaptionsSuccess, viewModel.getCaptionsBottomSheetState().value)
            val lines = viewModel.getListOfCaptionsPreview().value!!.map { it.data }
            // Three lines are expected: 0–2 s, 2–4 s and 4–5 s.
            assertEquals(listOf(0L to 2_000L, 2_000L to 4_000L, 4_000L to 5_000L), lines.map { it.startTime to it.endTime })
            // Sorting by startOnTimelineMs puts the effects in the preview's order, so the texts
            // can be compared one to one.
            assertEquals(lines.map { it.text }, captions().sortedBy { it.startOnTimelineMs }.map { it.appearanceParams.text })

            // Two lines are edited at once.
            viewModel.applyCaptionTextChanges(mapOf(lines[1] to "Hello there", lines[2] to "Bye"))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("Hello there", viewModel.getListOfCaptionsPreview().value!![1].data.text)
            // Each edited line is matched to its effect by uuid. This checks the effect behind
            // each line, not just the preview text.
            assertEquals(listOf("Hello there", "Bye"), lines.drop(1).map { line -> captions().single { it.uuid.uuid == line.uuid }.appearanceParams.text })

            // The style changes: a filled background in another font, on every caption.
            val style = viewModel.getCurrentCaptionsStyle().value!!
            viewModel.setInitialCaptionStyle(style)
            // copy keeps every other field of the current style, so only the font and the
            // background fill change.
            viewModel.updateCaptionsStyle(style.copy(typefaceName = "Mono", isTextFillBackground = true))
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(captions().all { it.appearanceParams.isTextFillBackground && it.appearanceParams.textFontName == "Mono" })
            // Restyling keeps the number of captions at three.
            assertEquals(3, captions().size)

            // Text style 101 (white) from the renderer that prepare set up: each caption is a white shape, not blank.
            viewModel.updateCaptionsStyle(style.copy(typefaceName = "Roboto", textStyleId = 101L))
            shadowOf(Looper.getMainLooper()).idle()
            // The centre pixel must be white and the left-edge middle pixel fully transparent (0).
            // So each bitmap holds drawn text, not a blank or an edge-to-edge fill.
            assertTrue(captions().all { it.bitmap.run { getPixel(width / 2, height / 2) == Color.WHITE && getPixel(0, height / 2) == 0 } })

            // All are deleted.
            viewModel.deleteAllCaptions()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(emptyList<ObjectEffect.TextEffect>(), captions())
            // Deleting empties both the effects in EffectsManager and the editing list.
            assertEquals(emptyList<Any>(), viewModel.getListOfCaptionsForEditing().value)
        } finally {
            // These calls run in finally, so a failed assertion still releases the view model, the
            // editor session and the shared player.
            viewModel.onClear()
            editor.release(surface, true)
            koin.get<VideoPlayerProvider>().clear(true)
        }
    }
}
