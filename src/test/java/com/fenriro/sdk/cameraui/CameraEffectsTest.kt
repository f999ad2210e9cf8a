/*
 * Drives the camera screen, hosted by CameraHostActivity, through four effects in turn: beauty, a
 * colour LUT, an AR mask fetched from a local StandInServer, and green screen with a gallery
 * background. setUp builds the effect sources, grants the licence and permissions, and only then
 * builds the activity, because the camera reads them as it opens. Each effect is tapped on the
 * overlay, and its applied flag is then read from the fragment's CameraViewModel. resetState is
 * called between effects so that one applied effect does not carry into the next check.
 */
package com.fenriro.sdk.cameraui

import android.Manifest
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.android.sdk.camera.Facing
import com.fenriro.sdk.StandInServer
import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.cameraui.ui.GreenScreenDialog
import com.fenriro.sdk.core.domain.OpenGalleryMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The effects on the camera: beauty, a LUT of the assets, a mask of the AR cloud stand-in
 * and green screen with a background chosen in the gallery.
 */
@RunWith(RobolectricTestRunner::class)
class CameraEffectsTest {

    /**
     * Holds the cloud effect folder and the gallery picture, and is deleted after each test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: StandInServer
    private lateinit var controller: ActivityController<CameraHostActivity>
    /**
     * Looked up through the host on each access, so it always returns the fragment the activity
     * holds at that moment.
     */
    private val fragment: CameraFragment get() = controller.get().cameraFragment
    private val overlay get() = fragment.binding.cameraOverlayView.cameraOverlayBinding

    @Before
    fun setUp() {
        // The StandInServer serves this folder as the AR cloud, so the one effect in it, "Beard",
        // is the only mask the list can show.
        val effects = folder.newFolder("cloud")
        File(effects, "Beard").mkdirs()
        File(effects, "Beard/config.json").writeText("{\"scene\": \"Beard\"}")
        server = StandInServer("arcloud", "--dir", effects.path)
        // The server address becomes the licence's arCloudUrl, so the licence must be granted
        // after the server is built and before the activity opens.
        CameraHostActivity.grantLicense(server.address)
        val app = RuntimeEnvironment.getApplication()
        // The green screen effect is looked up under the app's files directory, not on the server.
        File(app.filesDir, "effects/Background").mkdirs()
        File(app.filesDir, "effects/Background/config.json").writeText("{\"scene\": \"Background\"}")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // setup() runs the activity to resumed, and the idle lets the fragment transaction and the
        // camera start run.
        controller = Robolectric.buildActivity(CameraHostActivity::class.java).setup()
        idle(100)
    }

    @After
    fun tearDown() {
        // The activity is destroyed before the server stops, so that the camera is not left
        // fetching from a closed address.
        controller.pause().stop().destroy()
        server.stop()
        CameraHostActivity.revokeLicense()
        // Clears the global Koin context, which the next test's application would otherwise find
        // already started.
        stopKoin()
    }

    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /**
     * The idle before the click lets a second pass since the previous tap, so a quick second tap
     * is not dropped.
     */
    private fun tap(view: View) {
        idle(1_000)
        view.performClick()
        idle(100)
    }

    /** Effects load and lists are diffed off the main thread: the main looper runs until [done]. */
    private fun waitUntil(done: () -> Boolean) {
        // The Thread.sleep gives background threads real time, while idle advances the looper
        // clock; 1000 rounds of 20 ms allow about 20 s before the final assertion fails.
        repeat(1000) {
            if (done()) return
            Thread.sleep(20)
            idle(20)
        }
        assertTrue("timed out", done())
    }

    private fun tapFirstEffect() {
        val list = overlay.cameraEffectsRv
        // Holders exist only after the effect list has loaded and its diff has reached the
        // adapter.
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView)
    }

    @Test
    fun beautyLutMaskAndGreenScreenApply() {
        val viewModel = fragment.cameraViewModel
        tap(overlay.cameraOverlayBeautyBtn)
        assertTrue(overlay.cameraOverlayBeautyBtn.isActivated)
        assertTrue(overlay.intensityContainer.isShown)

        tap(overlay.cameraOverlayColorEffectsBtn)
        tapFirstEffect()
        assertTrue(viewModel.getLutEffectAppliedData().value!!)
        assertTrue(overlay.cameraOverlayColorEffectsBtn.isActivated)
        // Clears the LUT before the masks, so that the mask flag is checked on its own.
        viewModel.resetState()

        tap(overlay.cameraOverlayMasksBtn)
        tapFirstEffect()
        // The mask flag turns true only after the download, which runs off the main thread, hence
        // the wait rather than a direct read.
        waitUntil { viewModel.getMaskEffectAppliedData().value == true }
        assertTrue(viewModel.getCheckableMasksData().value!!.single().arEffect.isDownloaded)
        viewModel.resetState()

        // The camera is put on the back lens first, so the test can show that green screen
        // switches it to FRONT.
        viewModel.setCameraFacing(Facing.BACK)
        tap(overlay.cameraOverlayGreenScreenBtn)
        assertTrue(viewModel.getGreenScreenAppliedData().value!!)
        assertEquals(Facing.FRONT, viewModel.camera!!.facing)
        assertTrue(fragment.childFragmentManager.findFragmentByTag(GreenScreenDialog.TAG) is GreenScreenDialog)

        val picture = folder.newFile("beach.jpg")
        picture.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Stands in for the gallery's answer: the host passes the first URI to the fragment as the
        // green screen background.
        controller.get().handleGalleryResult(OpenGalleryMode.GREEN_SCREEN, listOf(Uri.fromFile(picture)))
        idle(100)
        // Exactly one thumbnail is expected to be checked, and it must be the picture just handed
        // in.
        assertEquals(Uri.fromFile(picture), viewModel.getGalleryThumbs().value!!.single { it.checked }.data.sourceUri)
    }
}
