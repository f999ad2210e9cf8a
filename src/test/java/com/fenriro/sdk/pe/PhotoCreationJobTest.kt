/*
 * Drives the whole photo-editing flow through PhotoCreationActivity under Robolectric with native
 * graphics. A JPEG is put into the fake MediaStore, effect files are written to the effects
 * storage and a licence is set through setLicense. The test then walks through the storage
 * refusal, the later grant, the gallery grid, the editor's effect lists and text tool, and saving,
 * and finally reads the result the activity hands back. After each UI step, idle or idleUntil
 * advances the main looper in 600 ms steps until the screen reaches the expected state. tearDown
 * puts the licence back to EMPTY.
 */
package com.fenriro.sdk.pe

import android.Manifest
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.core.net.toFile
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.arcloud.data.ArEffectsResourceManager
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.core.ui.ext.permissionsImageStorage
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.pe.data.PhotoEditorConfig
import com.fenriro.sdk.pe.editor.PhotoEditorFragment
import com.fenriro.sdk.pe.editor.data.EffectType
import com.fenriro.sdk.pe.nopermission.PermissionNotGrantedFragment
import com.fenriro.sdk.pe.sharingscreen.SharingFragment
import com.fenriro.sdk.setLicense
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.FakeMediaProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

/**
 * Edit a photo, from behind the licence check (a test-only License, see JOBS.md) through
 * the permission screen, the albums, the editor and the sharing screen to the result.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoCreationJobTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * The licence is set through a global call, so it is reset after the test to keep it from
     * reaching other tests.
     */
    @After
    fun tearDown() = setLicense(License.EMPTY)

    @Test
    fun editAPhotoFromTheAlbumsAndGetTheJpegBack() {
        // Robolectric's fake MediaStore provider holds both the photo inserted here and the one
        // the export adds later.
        Robolectric.setupContentProvider(FakeMediaProvider::class.java, MediaStore.AUTHORITY)
        val photo = insertPhoto()
        writeEffects()
        // The licence switches on the photo editor and face AR, with at most one face.
        setLicense(License(supportsPhotoEditor = true, supportsFaceAR = true, maxFaces = 1))
        val exportDir = Uri.fromFile(File(app.filesDir, "export"))
        // The share screen is on, so saving leads to SharingFragment. Exports go to files/export,
        // where the test looks for the JPEG.
        val config = PhotoEditorConfig.Builder(app).enableShareScreen(true).exportDir(exportDir).build()
        val controller = Robolectric.buildActivity(PhotoCreationActivity::class.java, PhotoCreationActivity.startFromGallery(app, config)).setup()
        val activity = controller.get()

        // What the activity runs after a valid licence answer; storage refused.
        PhotoCreationActivity::class.java.getDeclaredMethod("checkPermissions").apply { isAccessible = true }.invoke(activity)
        // The permission request that checkPermissions made is answered with a denial, which leads
        // the activity to PermissionNotGrantedFragment.
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idleUntil { activity.supportFragmentManager.fragments.any { it is PermissionNotGrantedFragment } }

        // Granted in the settings; back in the activity the albums list MediaStore's images.
        shadowOf(app).grantPermissions(*permissionsImageStorage)
        // Pausing and resuming replays a return from the settings; on resume the activity finds
        // the permissions granted and shows the gallery.
        controller.pause().resume()
        // This is a lambda because the grid only exists once the gallery is shown.
        val grid = { activity.findViewById<RecyclerView>(R.id.galleryRecyclerView) }
        // Waits until the first listed item is the validated image and exactly one cell is laid
        // out, so the click below hits a bound view.
        idleUntil { (grid()?.adapter as? ListAdapter<*, *>)?.currentList?.firstOrNull()?.let { (it as ImageGalleryResource).validationResult == MediaValidationResultType.VALID_FILE } == true && grid()!!.childCount == 1 }
        // The single listed image is the photo inserted above, found through MediaStore.
        assertEquals(photo, ((grid()!!.adapter as ListAdapter<*, *>).currentList.single() as ImageGalleryResource).sourceUri)
        // Tapping the thumbnail opens the photo in PhotoEditorFragment under the tag looked up
        // next.
        grid()!!.getChildAt(0).findViewById<View>(R.id.thumbnailImageView)!!.performClick()

        val editor = { activity.supportFragmentManager.findFragmentByTag("PhotoEditorFragment") as PhotoEditorFragment? }
        // An enabled save button marks the editor as ready for the steps below.
        idleUntil { editor()?.view?.findViewById<View>(R.id.saveButton)?.isEnabled == true }
        val viewModel = editor()!!.photoEditorViewModel
        viewModel.playerManager.faceDetectedFlow.value = true // the engine found a face
        // The types of the applied effects, in the order they are held.
        val applied = { viewModel.photoEditorRepository.appliedEffects.value.map { it.effectType } }

        // Each tapItem waits until its label is shown in that list. Makeup opens the looks, where
        // Aster is the look written by writeEffects.
        tapItem(activity, R.id.peActionsRecycler, "Makeup")
        tapItem(activity, R.id.looksRecycler, "Aster")
        tapItem(activity, R.id.actionEffectsTypeRecycler, "Looks") // back to the actions
        tapItem(activity, R.id.peActionsRecycler, "Effects")
        // Fuji is the filter written by writeEffects; the Filters tab then returns to the actions,
        // as Looks did before.
        tapItem(activity, R.id.filtersRecycler, "Fuji")
        tapItem(activity, R.id.actionEffectsTypeRecycler, "Filters")
        tapItem(activity, R.id.peActionsRecycler, "Adjust")
        tapItem(activity, R.id.adjustEffectsRecycler, "Brightness")
        viewModel.changeIntensity(150) // what the seek bar hands on when moved
        // Each of the three actions adds one applied effect, kept in the order chosen.
        assertEquals(listOf(EffectType.LOOKS, EffectType.FILTERS, EffectType.ADJUST), applied())

        // The text tool: typed and confirmed text adds one text effect. Undo removes that text
        // effect and leaves the three applied effects as they were.
        tapItem(activity, R.id.peActionsRecycler, "Text")
        activity.findViewById<EditText>(R.id.editTextInputText)!!.setText("Hello")
        idle()
        activity.findViewById<View>(R.id.editTextDone)!!.performClick()
        idleUntil { viewModel.textEffects.value!!.size == 1 }
        activity.findViewById<View>(R.id.undoButton)!!.performClick()
        idleUntil { viewModel.textEffects.value!!.isEmpty() }
        assertEquals(listOf(EffectType.LOOKS, EffectType.FILTERS, EffectType.ADJUST), applied())

        // Saving exports the photo and opens SharingFragment. The export directory then holds
        // exactly one non-empty .jpg, and MediaStore counts two images: the inserted photo and the
        // exported one.
        activity.findViewById<View>(R.id.saveButton)!!.performClick()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("SharingFragment") != null }
        val jpeg = exportDir.toFile().listFiles()!!.single()
        assertTrue(jpeg.name.endsWith(".jpg") && jpeg.length() > 0)
        assertEquals(2, app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { it.count })

        (activity.supportFragmentManager.findFragmentByTag("SharingFragment") as SharingFragment).requireView()
            .findViewById<View>(R.id.closeButton)!!.performClick()
        // Closing the sharing screen finishes the activity with a result that
        // PhotoExportResultContract turns into a non-empty Uri.
        val result = PhotoExportResultContract().parseResult(shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        assertTrue(result != null && result != Uri.EMPTY && activity.isFinishing)
    }

    /**
     * Inserts a 64×48 JPEG into MediaStore's images in the Camera bucket, writes its bytes to the
     * file MediaStore made for it, and returns the URI for the grid check.
     */
    private fun insertPhoto(): Uri {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "face.jpg")
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, "Camera")
            put(MediaStore.MediaColumns.WIDTH, 64)
            put(MediaStore.MediaColumns.HEIGHT, 48)
        }
        val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
        // The green bitmap is compressed in memory at quality 90, then written to the path read
        // from the DATA column.
        val jpeg = ByteArrayOutputStream().also {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
                .compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        app.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!.use {
            it.moveToFirst()
            File(it.getString(0)).apply { parentFile!!.mkdirs() }.writeBytes(jpeg.toByteArray())
        }
        return uri
    }

    /** The photo editor's effect folder in the effects storage: one look and one filter. */
    private fun writeEffects() {
        // Writes the folder layout the photo editor reads under storageEffectsDir.
        // beautyeffect_makeups holds the Aster look, beautyeffect_luts the Fuji filter, and
        // app_content_config.json lists both by name. Short text contents are enough for both to
        // be listed and tapped.
        val beauty = File(ArEffectsResourceManager(app.assets, app.filesDir).storageEffectsDir, "photo_editor/Beauty")
        File(beauty, "beautyeffect_makeups").mkdirs()
        File(beauty, "beautyeffect_makeups/Aster.zip").writeText("look")
        File(beauty, "beautyeffect_luts").mkdirs()
        File(beauty, "beautyeffect_luts/Fuji.png").writeText("lut")
        File(beauty, "app_content_config.json").writeText("""{"makeups": ["Aster"], "filters": ["Fuji"]}""")
    }

    /** Taps the item of the shown list whose label is [label], once the list shows it. */
    private fun tapItem(activity: PhotoCreationActivity, recyclerId: Int, label: String) {
        val recycler = activity.findViewById<RecyclerView>(recyclerId)!!
        // Matches a child whose text views at any depth include the label, and only while the list
        // is shown, so a list hidden by the previous step never matches.
        val item = { recycler.children.firstOrNull { child -> child.labels().contains(label) }?.takeIf { recycler.isShown } }
        idleUntil { item() != null }
        item()!!.performClick()
        // Idles after the click so its effect settles before the next step looks at the screen.
        idle()
    }

    /**
     * Collects the text of every TextView in the view's subtree, depth first.
     */
    private fun View.labels(): List<String> =
        if (this is ViewGroup) children.flatMap { it.labels() }.toList() else listOfNotNull((this as? TextView)?.text?.toString())

    /**
     * Advances the main looper's clock by 600 ms, running whatever becomes due in that time,
     * animations included.
     */
    private fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    /**
     * Polls condition for up to 10 s of real time. Between tries it idles the looper and sleeps 10
     * ms so background threads can progress; it fails with "timed out".
     */
    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            idle()
            Thread.sleep(10)
        }
    }
}
