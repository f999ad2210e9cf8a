/*
 * Tests recording, deleting clips, the time left, the permission refusal, the PiP entry and the
 * camera tools, each on a real CameraHostActivity under Robolectric with a licence granted in
 * setUp. The helpers share the controller. Each helper advances the main looper by a fixed time
 * with idle, so durations such as clip lengths and countdowns follow that virtual clock rather
 * than real time. Every test must build the activity through open or by hand before it touches
 * fragment, viewModel or overlay, because those getters read through the controller each time.
 */
package com.fenriro.sdk.cameraui

import android.Manifest
import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.fenriro.android.sdk.camera.Facing
import com.fenriro.sdk.cameraui.domain.PipLayoutSettings
import com.fenriro.sdk.cameraui.ui.CameraSpeed
import com.fenriro.sdk.cameraui.ui.HandsFreeDialog
import com.fenriro.sdk.cameraui.ui.VideoRecordingState
import com.fenriro.sdk.cameraui.ui.pip.PipSettingsDialog
import com.fenriro.sdk.core.domain.VideoSourceType
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.cameraui.ui.CameraViewModel
import com.fenriro.sdk.core.ui.Speed
import com.fenriro.sdk.setEglNoHandles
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
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.util.concurrent.TimeUnit

/** Recording, the PiP entry and the camera tools on the camera screen, behind a valid licence. */
@RunWith(RobolectricTestRunner::class)
class CameraJobsTest {

    /**
     * Assigned by open or, in the PiP test, by hand; it stays unset until then.
     */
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
        // A test that fails before building the activity leaves controller unset, so destroy is
        // skipped rather than throwing a second error.
        if (this::controller.isInitialized) controller.pause().stop().destroy()
        CameraHostActivity.revokeLicense()
        stopKoin()
    }

    /**
     * Permissions are set before setup because the fragment checks them as the activity starts; a
     * denial makes it ask the host.
     */
    private fun open(cameraGranted: Boolean = true) {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        if (cameraGranted) app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        else app.denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // setup() takes the activity through create, start and resume, committing the camera
        // fragment.
        controller = Robolectric.buildActivity(CameraHostActivity::class.java).setup()
        idle(100)
    }

    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /** Lists are diffed on a background thread: the main looper runs until [done]. */
    private fun waitUntil(done: () -> Boolean) {
        // Unlike CameraEffectsTest, it returns without failing after 100 rounds (about 2 s of
        // sleep), so each caller follows it with its own assertion.
        repeat(100) {
            if (done()) return
            Thread.sleep(20)
            idle(20)
        }
    }

    /** Taps a tool button; the screen takes one tap a second. */
    private fun tap(view: View) {
        idle(1_000)
        view.performClick()
        idle(100)
    }

    /**
     * A clip's length is the looper time between the two clicks; for example, record(4_000) yields
     * a clip of about 4,000 ms at normal speed.
     */
    private fun record(ms: Long) {
        idle(1_000)
        overlay.cameraOverlayRecordButtonContainer.performClick()
        idle(ms)
        overlay.cameraOverlayRecordButtonContainer.performClick()
        idle(100)
    }

    private fun confirmDialog() {
        // Takes the newest dialog fragment, the confirmation just opened by the preceding tap.
        val dialog = fragment.childFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(100)
    }

    @Test
    fun recordTwoClipsDeleteTheLastAndGoOnWithTheFirst() {
        open()
        record(4_000)
        // Four seconds of recording give the renderer time to report its frame rate.
        assertTrue(viewModel.getRenderFpsData().value!! > 20)
        record(2_000)
        val clips = viewModel.getVideoRecordingTimeline().list()
        assertEquals(2, clips.size)
        clips.forEach { assertTrue(File(it.sourceUri.path!!).length() > 0) }
        // The first clip is checked to within 100 ms of the 4,000 ms of looper time it was
        // recorded for.
        assertEquals(4_000.0, clips[0].durationMs.toDouble(), 100.0)

        // Deleting the last clip asks for confirmation first; only the positive button removes the
        // clip from the timeline and deletes its file.
        tap(overlay.cameraOverlayDeleteLastBtn)
        confirmDialog()
        assertEquals(listOf(clips[0]), viewModel.getVideoRecordingTimeline().list())
        assertFalse(File(clips[1].sourceUri.path!!).exists())

        tap(overlay.cameraOverlayNextBtn)
        // The trimmer receives a single call with the one remaining clip.
        assertEquals(listOf(listOf(clips[0])), host.openedInTrimmer)
    }

    @Test
    fun timeLeftReadsAWholeMinuteAtTheStartOfARecording() {
        open()
        idle(1_000)
        overlay.cameraOverlayRecordButtonContainer.performClick()
        // 0.4 s into the recording 59.6 s of the minute are left.
        idle(400)
        // The remaining 59.6 s is shown as 01:00, so the display rounds up rather than down to
        // 00:59.
        assertEquals("01:00", overlay.cameraOverlayRemainingTime.text.toString())
    }

    @Test
    fun refusedCameraPermissionAsksTheHostAndOpensNoCamera() {
        open(cameraGranted = false)
        assertEquals(1, host.cameraPermissionRequests)
        // Stands in for the host's answer to the permission request, which is a refusal.
        fragment.onCameraPermissionsGranted(false)
        overlay.cameraOverlayRecordButtonContainer.performClick()
        idle(1_000)
        assertTrue(viewModel.getVideoRecordingTimeline().isEmpty())
        // No frame rate is ever reported, which shows that no camera was opened.
        assertEquals(null, viewModel.getCameraFpsData().value)
    }

    /**
     * The PiP video is a picture the test makes, which the player shows without a decoder; its
     * GL thread needs the EGL constants that Robolectric leaves null (see VideoPlayerTest).
     */
    @Test
    fun pipVideoOpensItsSettingsAndALayoutChoiceChangesTheActions() {
        // Must come before the activity is built, since the player's GL thread starts with the
        // fragment.
        setEglNoHandles()
        // Without this mapping the PNG would have no MIME type under Robolectric, and the player
        // would not take it as a picture.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        val pipVideo = File(RuntimeEnvironment.getApplication().filesDir, "pip.png")
        pipVideo.outputStream().use { Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The PiP URI must be in the starting intent, since onCreate reads it to build the
        // fragment's PipConfig.
        controller = Robolectric.buildActivity(
            CameraHostActivity::class.java,
            android.content.Intent().putExtra(CameraHostActivity.EXTRA_PIP_VIDEO, android.net.Uri.fromFile(pipVideo))
        )
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        controller.setup()
        idle(100)
        waitUntil { viewModel.pipPositionMs == 0 }
        assertEquals("first frame of the PiP video beside the camera", 0, viewModel.pipPositionMs)
        assertEquals(View.VISIBLE, overlay.cameraOverlayPipBtn.visibility)
        // The settings dialog is found without any tap, so the test expects it to open by itself
        // once a PiP video is given.
        val dialog = fragment.childFragmentManager.findFragmentByTag("PipSettingsDialog") as PipSettingsDialog
        val layouts = dialog.requireView().findViewById<RecyclerView>(R.id.pipSettingLayoutRecyclerView)!!
        val actions = dialog.requireView().findViewById<RecyclerView>(R.id.pipSettingActionsRecyclerView)!!
        assertEquals(PipLayoutSettings.values().size, layouts.adapter!!.itemCount)
        assertEquals(PipLayoutSettings.FLOATING.availableActions.size, actions.adapter!!.itemCount)

        idle(1_000)
        // Relies on the layout list being in enum order, so that position TOP_BOTTOM.ordinal is
        // that layout.
        layouts.findViewHolderForAdapterPosition(PipLayoutSettings.TOP_BOTTOM.ordinal)!!.itemView.performClick()
        // The action list for the new layout is diffed off the main thread and reaches the adapter
        // later.
        waitUntil { actions.adapter!!.itemCount == PipLayoutSettings.TOP_BOTTOM.availableActions.size }
        assertEquals(PipLayoutSettings.TOP_BOTTOM.availableActions.size, actions.adapter!!.itemCount)
        assertTrue(viewModel.pipLayoutSettingsData.value!!.single { it.checked }.data == PipLayoutSettings.TOP_BOTTOM)

        dialog.dismiss()
        idle(100)
        // The PiP video plays while the camera records, in the player's own time, and stops with it.
        overlay.cameraOverlayRecordButtonContainer.performClick()
        // 200 rounds advance the looper by 2,000 ms; the player keeps its own clock, so the check
        // below accepts any position from 300 to 2,100 ms.
        repeat(200) { idle(10); Thread.sleep(2) }
        overlay.cameraOverlayRecordButtonContainer.performClick()
        repeat(30) { idle(10); Thread.sleep(2) }
        val pausedAt = viewModel.pipPositionMs
        assertTrue("PiP video at $pausedAt ms", pausedAt in 300..2_100)
        repeat(30) { idle(10); Thread.sleep(2) }
        // A further 300 ms of looper time leaves the position unchanged, showing that the player
        // stopped with the recording.
        assertEquals(pausedAt, viewModel.pipPositionMs)
        assertTrue(viewModel.getVideoRecordingTimeline().list().single().pipApplied)
        // Once a clip with PiP exists, the mic button stays disabled.
        assertFalse("no mic change once PiP is recorded", overlay.cameraOverlayMuteMicBtn.isEnabled)
    }

    @Test
    fun cameraToolsChangeTheCameraAndTheClips() {
        open()
        val camera = viewModel.camera!!
        // Each tool is read back from the camera object taken before the taps, so the same camera
        // instance must change in place.
        tap(overlay.cameraOverlaySwitchBtn)
        assertEquals(Facing.BACK, camera.facing)
        tap(overlay.cameraOverlayFlashlightBtn)
        assertTrue(camera.isTorchEnabled)
        pinch(overlay.cameraGesturesView)
        // The pinch spreads the fingers to four times their starting distance, which must raise
        // the zoom above 1.
        assertTrue(camera.zoom > 1f)

        // Muting before recording is what makes the fast clip carry no audio.
        tap(overlay.cameraOverlayMuteMicBtn)
        tap(overlay.cameraOverlaySpeedBtn)
        assertTrue(overlay.cameraOverlaySpeedPickerParentView.isShown)
        // The picker's children are expected in CameraSpeed order, so the child at X2's ordinal is
        // the 2x speed.
        overlay.cameraOverlaySpeedPickerView.getChildAt(CameraSpeed.X2.ordinal).performClick()
        assertEquals(Speed.X2, viewModel.getVideoRecordingSpeedValue())
        record(4_000)
        val fastClip = viewModel.getVideoRecordingTimeline().list().single()
        // At 2x, 4,000 ms of camera time give a clip of about 2,000 ms, so durationMs is the
        // played length.
        assertEquals(2_000.0, fastClip.durationMs.toDouble(), 100.0)
        assertFalse(fastClip.containsAudio)

        tap(overlay.timeIntervalBtn)
        // One tap on the interval button moves the limit from 60 s to 15 s, and the label follows
        // it.
        assertEquals(15_000L, viewModel.getMaxRecordedTotalVideoDurationsMs())
        assertEquals("15s", overlay.timeIntervalBtn.text.toString())

        // Hands free: a 3 s countdown, then a recording that stops by itself at the chosen end.
        tap(overlay.cameraOverlayTimerBtn)
        val handsFree = fragment.childFragmentManager.findFragmentByTag(HandsFreeDialog.TAG) as HandsFreeDialog
        val handsFreeView = handsFree.requireView()
        // Picking the second timer entry sets a 3,000 ms countdown, as the next assertion shows.
        handsFreeView.findViewById<ViewGroup>(R.id.handsFreeTimerItemsParent)!!.getChildAt(1).performClick()
        assertEquals(3_000L, viewModel.getTimerStateData().value!!.durationMs)
        handsFreeView.findViewById<View>(R.id.handsFreeRecordButton)!!.performClick()
        // At 2,900 ms the countdown is still running; by 3,100 ms the recording has started.
        idle(2_900)
        assertEquals(VideoRecordingState.Idle, viewModel.getVideoRecordingState())
        idle(200)
        assertEquals(VideoRecordingState.Recording, viewModel.getVideoRecordingState())
        idle(30_000)
        assertEquals(VideoRecordingState.Idle, viewModel.getVideoRecordingState())
        // The hands-free clip fills what is left of the 15 s limit after the 2 s fast clip, and
        // then stops by itself, so the total is 15,000 ms.
        assertEquals(15_000.0, viewModel.getVideoRecordingTimeline().recordedDurationMs().toDouble(), 100.0)

        // No time left for a photo, then room again once the last clip is gone (the device has
        // 40 MB free).
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().filesDir, 10_000, 10_000, 10_000)
        // Switches to the second tab; the record button's tap there is expected to add a picture
        // rather than a video.
        tap(overlay.recordModeTabLayout.getTabAt(1)!!.view)
        tap(overlay.cameraOverlayRecordButtonContainer)
        // Still two clips, because the 15 s limit is used up and the photo is refused.
        assertEquals(2, viewModel.getVideoRecordingTimeline().list().size)
        // Removes the hands-free clip without the confirmation dialog, which frees time for the
        // photo.
        fragment.deleteLastRecord()
        tap(overlay.cameraOverlayRecordButtonContainer)
        val photo = viewModel.getVideoRecordingTimeline().list().last()
        assertEquals(VideoSourceType.CAMERA_SLIDESHOW, photo.type)
        assertTrue(File(photo.sourceUri.path!!).length() > 0)
    }

    /**
     * Sends one two-finger gesture: the fingers sit at x = 300 ∓ spread, so the spread starts at
     * 100 (200 px apart) and grows in five steps of 60 to 400 (800 px apart).
     */
    private fun pinch(view: View) {
        val properties = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        // Both pointer arrays hold two entries, but count picks how many the event carries, so the
        // DOWN and UP events use only pointer 0.
        fun event(time: Long, action: Int, spread: Float, count: Int = 2) = MotionEvent.obtain(
            0, time, action, count, properties,
            Array(2) { i -> MotionEvent.PointerCoords().apply { x = 300f + (if (i == 0) -spread else spread); y = 500f; pressure = 1f; size = 1f } },
            0, 0, 1f, 1f, 0, 0, 0, 0
        )
        view.dispatchTouchEvent(event(0, MotionEvent.ACTION_DOWN, 100f, 1))
        // The index shifted into the action marks pointer 1 as the finger going down, and then up
        // on the UP event below.
        view.dispatchTouchEvent(event(10, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f))
        for (step in 1..5) view.dispatchTouchEvent(event(10 + step * 20L, MotionEvent.ACTION_MOVE, 100f + step * 60))
        view.dispatchTouchEvent(event(200, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400f))
        view.dispatchTouchEvent(event(210, MotionEvent.ACTION_UP, 400f, 1))
        idle(100)
    }
}
