package com.fenriro.sdk.veui.ui.editor.v2

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.core.ui.ext.replaceFragment
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.flow.VideoCreationViewModel
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.EffectsManager
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper
import java.io.DataOutputStream
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Job 17 (V2): the V2 editor's captions sheet has the captions made by the stand-in service; a line is edited. */
@RunWith(RobolectricTestRunner::class)
class VideoCaptionsV2BottomSheetTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: Process

    @Before
    fun setUp() {
        giveLicenseAndEgl(License(supportsVeSdk = true))
        val port = ServerSocket(0).use { it.localPort }
        server = ProcessBuilder("python3", "stubs/captions-server/server.py", "--port", port.toString())
            .redirectErrorStream(true).start()
        server.inputStream.bufferedReader().readLine()
        GlobalContext.get().setProperty("captionsUrl", "http://127.0.0.1:$port/captions")
        // The device is online over Wi-Fi.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET); shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
    }

    @After
    fun tearDown() {
        server.destroy()
        server.waitFor(5, TimeUnit.SECONDS)
        val koin = GlobalContext.get()
        koin.get<VideoPlayerStateHelper>().release(SurfaceView(RuntimeEnvironment.getApplication()).holder)
        koin.get<VideoPlayerProvider>().clear(true)
        stopKoin()
    }

    private fun waitFor(condition: () -> Boolean) {
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not met")
    }

    /** A 5 s MP4 that holds only its movie header (ftyp, moov/mvhd). */
    private fun mp4Clip(): VideoRecordRange {
        val file = folder.newFile("clip.mp4")
        DataOutputStream(file.outputStream()).use { out ->
            out.writeInt(16); out.writeBytes("ftypisom"); out.writeInt(0x200)
            out.writeInt(8 + 108); out.writeBytes("moov")
            out.writeInt(108); out.writeBytes("mvhd")
            out.writeInt(0); out.writeInt(0); out.writeInt(0); out.writeInt(1000); out.writeInt(5000)
            out.write(ByteArray(108 - 28))
        }
        return VideoRecordRange(durationMs = 5000, speed = 1f, sourceUri = Uri.fromFile(file), mimeType = "video/mp4", type = VideoSourceType.GALLERY)
    }

    @Test(timeout = 120_000)
    fun captionsAreMadeShownEditedAndOpenedForEditing() {
        val koin = GlobalContext.get()
        val host = Robolectric.buildActivity(VideoEditorV2FragmentTest.HostActivity::class.java).setup().get()
        val clip = mp4Clip()
        val args = koin.get<VideoCreationViewModel>().apply { onCreate(Bundle()) }.startEditorSessionV2(listOf(clip), true)
        val fragment = VideoEditorV2Fragment.newInstance(args)
        host.supportFragmentManager.replaceFragment(fragment, "VEV2EditorFragment", android.R.id.content, true, true)
        waitFor { fragment.viewModel.videoPlaylistData.value?.videos?.size == 1 }
        val model = fragment.viewModel

        // Asked for captions, the editor declines while supportsClosedCaptions() is false, as written.
        assertFalse(model.prepareCaptionsProcessing())
        // What it does when captions are allowed: the video's sound goes to the service, the sheet opens.
        model.viewModelScope.launch { model.prepareCaptionsProcessingCoroutine(listOf(clip)) }
        shadowOf(Looper.getMainLooper()).idle()
        model.onAddCaptions(false)
        VideoEditorV2Fragment::class.java.getDeclaredMethod("showCaptionsPreviewBottomSheet").apply { isAccessible = true }.invoke(fragment)
        waitFor { fragment.childFragmentManager.findFragmentByTag("CaptionsBottomSheet")?.view != null }
        val sheet = fragment.childFragmentManager.findFragmentByTag("CaptionsBottomSheet")!!.requireView()

        // The service's lines are listed in the sheet and stand in the session's effects.
        val preview = sheet.requireViewById<RecyclerView>(R.id.captionsPreviewList)
        waitFor { preview.adapter!!.itemCount == 3 && preview.visibility == View.VISIBLE }
        fun captions() = koin.get<EffectsManager>().getEffects(true).filter { it.isCaptionEffect() }
            .map { (it as ObjectEffect.TextEffect).appearanceParams.text }
        assertEquals(listOf("Line 1", "Line 2", "Line 3"), captions())

        // Edit: the second line is changed.
        sheet.requireViewById<View>(R.id.editButton).performClick()
        waitFor { host.supportFragmentManager.findFragmentByTag("CaptionsV2BottomSheet")?.view != null }
        val editor = host.supportFragmentManager.findFragmentByTag("CaptionsV2BottomSheet")!!.requireView()
        val fields = ((editor as LinearLayout).getChildAt(1) as ScrollView).getChildAt(0) as LinearLayout
        assertEquals(3, fields.childCount)
        (fields.getChildAt(1) as EditText).setText("Hello there")
        editor.requireViewById<View>(R.id.doneButton).performClick()
        waitFor { captions() == listOf("Line 1", "Hello there", "Line 3") }

        // Done: the captions are kept and the editor turns to them (the fragment is the sheet's callback).
        sheet.requireViewById<View>(R.id.doneButton).performClick()
        waitFor { model.viewStateValue == VideoEditorV2ViewModel.ViewState.EditCaptions }
    }
}
