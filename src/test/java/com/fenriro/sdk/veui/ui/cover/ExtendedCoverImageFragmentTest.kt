/*
 * Covers the cover-image screen in three ways. A frame is picked by touching the thumbnail picker
 * inside a host activity that receives the result through CoverActionCallback. The
 * CoverImageViewModel's rules decide which frame or photo becomes the cover. A gallery pick comes
 * back cancelled. Each test first puts export parameters into the ExportParamsHolder singleton:
 * two 5 s solid-colour images, red then blue, so a cover's colour shows which part of the 10 s
 * video was taken. Covers are checked by decoding the written file and reading its top-left pixel.
 */
package com.fenriro.sdk.veui.ui.cover

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.util.Size
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.core.ui.ext.getPermissionsAllMediaStorage
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.setLicense
import com.fenriro.sdk.tap
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.CoverActionCallback
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.domain.CoverDataState
import com.fenriro.sdk.veui.ui.widget.ThumbnailPickerView
import com.fenriro.sdk.waitFor
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The cover screen takes the frame chosen on the picker, or a gallery photo, and hands it on. */
@RunWith(RobolectricTestRunner::class)
class ExtendedCoverImageFragmentTest {

    /**
     * Host that records the Uri passed to onCoverNext; cancel and permission requests are ignored.
     */
    class HostActivity : AppCompatActivity(), CoverActionCallback {
        /**
         * Stays null until the screen hands a cover on; the tests poll it.
         */
        var cover: Uri? = null
        override fun onCoverNext(coverUri: Uri) {
            cover = coverUri
        }
        override fun onCoverCancel() = Unit
        override fun onGalleryPermissionsRequest() = Unit
    }

    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun giveLicense() = setLicense(License(supportsVeSdk = true))

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * A 32 x 32 PNG of one colour, so any frame taken from it has that colour at every pixel.
     */
    private fun image(name: String, color: Int): File = folder.newFile(name).apply {
        outputStream().use { Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The editor hands two 5 s photos, red then blue, to the export before the cover screen opens. */
    private fun handOnToExport() {
        val videos = listOf(image("red.png", Color.RED), image("blue.png", Color.BLUE)).map {
            VideoRecordRange(durationMs = 5000, speed = 1f, sourceUri = Uri.fromFile(it), mimeType = "image/png", type = VideoSourceType.GALLERY)
        }
        // These parameters are the edited video the cover screen takes frames from, with no
        // effects or music and speed 1.
        GlobalContext.get().get<ExportParamsHolder>().setExportTaskParams(
            ExportTaskParams(Effects(), VideoRangeList(videos), emptyList(), 1f, Size(720, 1280), AspectRatio(9.0 / 16), VideoResolution.Exact.VGA360, false)
        )
    }

    /**
     * Decodes the file behind a file Uri and reads its pixel at (0, 0); since each image has one
     * colour, that pixel stands for the whole frame.
     */
    private fun colorOf(uri: Uri): Int = BitmapFactory.decodeFile(uri.path).getPixel(0, 0)

    @Test(timeout = 60_000)
    fun choosesAFrameOnThePickerAndHandsItOn() {
        handOnToExport()
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = ExtendedCoverImageFragment.newInstance(enableRecordingWithoutMask = true)
        // commitNow attaches the fragment at once, so requireView works on the next line.
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment, ExtendedCoverImageFragment.TAG).commitNow()
        val view = fragment.requireView()
        val picker = view.requireViewById<ThumbnailPickerView>(R.id.extendedCoverImageThumbnailPicker)
        // Laying out the picker by hand gives it a 1000 px width to map touches against, so x =
        // 750 is three quarters along.
        picker.layout(0, 0, 1000, 100)

        // A tap at three quarters of the picker lands in the second photo.
        val time = SystemClock.uptimeMillis()
        // Down and up at the same point and time make a tap, not a drag.
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 750f, 50f, 0))
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 750f, 50f, 0))
        view.requireViewById<View>(R.id.extendedCoverImageDoneButton).performClick()
        // Taking the cover is asynchronous, so the test waits for the callback.
        waitFor { host.cover != null }
        // Blue confirms that the frame came from the second photo.
        assertEquals(Color.BLUE, colorOf(host.cover!!))
    }

    @Test(timeout = 60_000)
    fun coverRules() {
        handOnToExport()
        val model = GlobalContext.get().get<CoverImageViewModel>()
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        // Waits until the state is no longer Progress, then returns that result; peekContent reads
        // the event without consuming it.
        fun take(): CoverDataState {
            model.takeCover()
            waitFor { model.videoCoverData.value?.peekContent() != CoverDataState.Progress }
            return model.videoCoverData.value!!.peekContent()
        }

        // The start, the last moment of the first photo and the very end of the video.
        model.setVideoPosition(0)
        assertEquals(Color.RED, colorOf((take() as CoverDataState.Success).uri))
        // 4999 ms is the last millisecond of the first 5000 ms photo, so the frame is still red.
        model.setVideoPosition(4999)
        assertEquals(Color.RED, colorOf((take() as CoverDataState.Success).uri))
        // 10_000 ms is the very end of the 10 s video, and the frame there comes from the blue
        // photo.
        model.setVideoPosition(10_000)
        assertEquals(Color.BLUE, colorOf((take() as CoverDataState.Success).uri))

        // A text file is no cover; a gallery photo wins over the frame until it is removed.
        assertFalse(model.onExternalPhotoChosen(Uri.fromFile(folder.newFile("notes.txt").apply { writeText("no image") }), resolver))
        assertFalse(model.isPhotoFromGallery())
        assertTrue(model.onExternalPhotoChosen(Uri.fromFile(image("green.png", Color.GREEN)), resolver))
        // Position 0 alone would give red, so green shows that the gallery photo takes precedence
        // over the frame.
        model.setVideoPosition(0)
        assertEquals(Color.GREEN, colorOf((take() as CoverDataState.Success).uri))
        model.removeExternalPhoto()
        assertFalse(model.isPhotoFromGallery())
        // After removal, the frame at position 0, which is red, becomes the cover again.
        assertEquals(Color.RED, colorOf((take() as CoverDataState.Success).uri))

        // Without the edited video there is no frame to take.
        GlobalContext.get().get<ExportParamsHolder>().setExportTaskParams(
            ExportTaskParams(Effects(), VideoRangeList(emptyList()), emptyList(), 1f, Size(720, 1280), AspectRatio(9.0 / 16), VideoResolution.Exact.VGA360, false)
        )
        // An empty range list leaves no frame to take, so the result is Failed.
        assertEquals(CoverDataState.Failed, take())
    }

    @Test(timeout = 60_000)
    fun galleryPickerClosedWithoutAPhotoKeepsTheFrameCover() {
        handOnToExport()
        // Media permissions are granted up front, so the gallery button can go straight to the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*getPermissionsAllMediaStorage())
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = ExtendedCoverImageFragment.newInstance(enableRecordingWithoutMask = true)
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment, ExtendedCoverImageFragment.TAG).commitNow()

        // The gallery opens for a picture and comes back with none.
        tap(fragment.requireView().requireViewById(R.id.extendedCoverImageChooseGalleryButton))
        // Robolectric records the started activity instead of launching it; its intent must be a
        // GET_CONTENT request.
        val picker = shadowOf(host).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // RESULT_CANCELED with no data is how a picker closed without a choice answers.
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        // With no gallery photo set, the frame stays the cover.
        assertFalse(host.getViewModel<CoverImageViewModel>().isPhotoFromGallery())
    }
}
