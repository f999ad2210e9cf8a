package com.fenriro.sdk.cameraui

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.fenriro.android.sdk.camera.Facing
import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.cameraui.ui.CameraViewModel
import com.fenriro.sdk.core.ui.Speed
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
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

/** Jobs 1 (camera part), 2 and 20 on the camera screen, behind a valid licence. */
@RunWith(RobolectricTestRunner::class)
class CameraJobsTest {

    private lateinit var controller: ActivityController<CameraHostActivity>
    private val host get() = controller.get()
    private val fragment get() = host.cameraFragment
    private val viewModel: CameraViewModel get() = fragment.cameraViewModel
    private val overlay get() = fragment.binding.cameraOverlayView.cameraOverlayBinding

    @Before
    fun setUp() {
        CameraHostActivity.grantLicense()
    }

    @After
    fun tearDown() {
        if (this::controller.isInitialized) controller.pause().stop().destroy()
        stopKoin()
    }

    private fun open(cameraGranted: Boolean = true) {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        if (cameraGranted) app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        else app.denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        controller = Robolectric.buildActivity(CameraHostActivity::class.java).setup()
        idle(100)
    }

    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /** Taps a tool button; the screen takes one tap a second. */
    private fun tap(view: View) {
        idle(1_000)
        view.performClick()
        idle(100)
    }

    private fun record(ms: Long) {
        overlay.cameraOverlayRecordButtonContainer.performClick()
        idle(ms)
        overlay.cameraOverlayRecordButtonContainer.performClick()
        idle(100)
    }

    private fun confirmDialog() {
        val dialog = fragment.childFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(100)
    }

    @Test
    fun recordTwoClipsDeleteTheLastAndGoOnWithTheFirst() {
        open()
        record(4_000)
        record(2_000)
        val clips = viewModel.getVideoRecordingTimeline().list()
        assertEquals(2, clips.size)
        clips.forEach { assertTrue(File(it.sourceUri.path!!).length() > 0) }
        assertEquals(4_000.0, clips[0].durationMs.toDouble(), 100.0)

        tap(overlay.cameraOverlayDeleteLastBtn)
        confirmDialog()
        assertEquals(listOf(clips[0]), viewModel.getVideoRecordingTimeline().list())
        assertFalse(File(clips[1].sourceUri.path!!).exists())

        tap(overlay.cameraOverlayNextBtn)
        assertEquals(listOf(listOf(clips[0])), host.openedInTrimmer)
    }

    @Test
    fun refusedCameraPermissionAsksTheHostAndOpensNoCamera() {
        open(cameraGranted = false)
        assertEquals(1, host.cameraPermissionRequests)
        fragment.onCameraPermissionsGranted(false)
        overlay.cameraOverlayRecordButtonContainer.performClick()
        idle(1_000)
        assertTrue(viewModel.getVideoRecordingTimeline().isEmpty())
        assertEquals(null, viewModel.getCameraFpsData().value)
    }
}
