/*
 * Checks the photo editor's building blocks one at a time, without the activity. It covers
 * PhotoEditorRepository's undo, redo and retouch auto value, the mapping between seek bar, stored
 * and engine intensities, and TextEffectView's placement of texts. It also covers
 * PhotoExportManager's JPEG output and its gallery entry. Native graphics mode makes bitmaps, JPEG
 * compression and decoding real, which the pixel checks on the exported file rely on.
 */
package com.fenriro.sdk.pe

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.widget.FrameLayout
import androidx.core.net.toFile
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.input.PhotoInput
import com.fenriro.sdk.output.IOutput
import com.fenriro.sdk.pe.editor.PhotoEditorViewModel
import com.fenriro.sdk.pe.editor.TextEffectView
import com.fenriro.sdk.pe.editor.data.EffectType
import com.fenriro.sdk.pe.editor.data.ID_BRIGHTNESS
import com.fenriro.sdk.pe.editor.data.PhotoEditorAction
import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffect
import com.fenriro.sdk.pe.editor.data.RETOUCH_AUTO_ID
import com.fenriro.sdk.pe.editor.data.TextCoordinatesParams
import com.fenriro.sdk.pe.editor.data.TextEffectData
import com.fenriro.sdk.pe.editor.data.getAdjustEffectsList
import com.fenriro.sdk.pe.editor.data.getRetouchEffectsList
import com.fenriro.sdk.pe.editor.data.providers.EffectFeaturesProvider
import com.fenriro.sdk.pe.editor.data.repositories.PhotoEditorRepository
import com.fenriro.sdk.pe.utils.IntensityUtils
import com.fenriro.sdk.player.Player
import kotlinx.coroutines.runBlocking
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
import java.io.File

/** The rules the photo editor's jobs rest on: history, intensities, text layout, export. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEditorRulesTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Two effects of different types; look is also the base for a second look with another id.
     */
    private val look = PhotoEditorActionEffect("Looks/a", action = PhotoEditorAction.MAKEUP, effectType = EffectType.LOOKS)
    private val filter = PhotoEditorActionEffect("Lut/a", action = PhotoEditorAction.EFFECTS, effectType = EffectType.FILTERS)

    @Test
    fun historyUndoesRedoesAndDropsTheRedoTailOnANewStep() = runBlocking {
        val repository = PhotoEditorRepository()
        val otherLook = look.copy(effectId = "Looks/b")
        // A second look replaces the first instead of adding to it, so only otherLook stays
        // applied.
        repository.addAppliedEffect(look)
        repository.addAppliedEffect(otherLook)
        assertEquals(listOf(otherLook), repository.appliedEffects.value)

        // Undo steps back one change at a time: the first undo brings back the first look, the
        // second leaves nothing, and a third past the start changes nothing.
        repository.undoChanges()
        assertEquals(listOf(look), repository.appliedEffects.value)
        repository.undoChanges()
        repository.undoChanges()
        assertEquals(emptyList<PhotoEditorActionEffect>(), repository.appliedEffects.value)
        repository.redoChanges()
        assertEquals(listOf(look), repository.appliedEffects.value)

        // A new step after an undo drops the redo tail, so redo has nothing to reapply. The
        // history then holds two records.
        repository.addAppliedEffect(filter)
        repository.redoChanges()
        assertEquals(listOf(look, filter), repository.appliedEffects.value)
        assertEquals(2, repository.photoEditorHistoryRepository.records.value.size)
    }

    @Test
    fun retouchGetsAutoOnlyWhileAllManualValuesAgree() {
        val repository = PhotoEditorRepository()
        // All retouch effects except the auto one.
        val manual = getRetouchEffectsList().filter { it.effectId != RETOUCH_AUTO_ID }
        // With every manual value at 0.5, the repository adds the auto effect carrying that same
        // value.
        manual.forEach { repository.addAppliedEffect(it.copy(currentValue = 0.5f)) }
        assertTrue(repository.appliedRetouchEffects.value.any { it.effectId == RETOUCH_AUTO_ID && it.currentValue == 0.5f })

        // One manual value moved to 0.3 breaks the agreement, and the auto effect is removed.
        repository.addAppliedEffect(manual.first().copy(currentValue = 0.3f))
        assertTrue(repository.appliedRetouchEffects.value.none { it.effectId == RETOUCH_AUTO_ID })
    }

    @Test
    fun intensitiesMapBetweenSeekBarUiAndEngineValues() {
        // For the engine, brightness maps the stored 0..1 onto -75..75, so 0.5 is the middle and
        // is formatted as 0.
        val brightness = getAdjustEffectsList().first { it.effectId == ID_BRIGHTNESS }
        assertEquals(-75f, brightness.recalculateIntensityValue!!(0f))
        assertEquals(75f, brightness.recalculateIntensityValue!!(1f))
        assertEquals(0, brightness.formatIntensityValue!!(0.5f))
        // The label is the percentage followed by a word for the level. 0.5 reads "50% Moderate",
        // while 0.245 becomes 24 with nothing after the space.
        assertEquals("50% Moderate", IntensityUtils(app).getIntensityString(0.5f))
        assertEquals("24% ", IntensityUtils(app).getIntensityString(0.245f))

        val provider = PhotoEditorEffectDataProvider(app)
        val viewModel = PhotoEditorViewModel(
            PlayerManager(Player(), provider), PhotoEditorRepository(), EffectFeaturesProvider(app, provider), app
        )
        viewModel.requestAdjustEffects()
        viewModel.selectAdjustEffect(brightness)
        // Seek values relate to stored values as value/200: brightness starts at 100 (0.5), and
        // 150 is stored as 0.75.
        assertEquals(100, viewModel.intensityData.value!!.value)
        viewModel.changeIntensity(150)
        assertEquals(0.75f, viewModel.photoEditorRepository.appliedEffects.value.single().currentValue)

        // With retouch, one change at 100 applies every retouch effect, auto included, each at
        // 0.5.
        viewModel.selectEditorAction(PhotoEditorAction.RETOUCH)
        viewModel.selectRetouchEffect(getRetouchEffectsList().first())
        viewModel.changeIntensity(100)
        val retouch = viewModel.photoEditorRepository.appliedEffects.value.filter { it.effectType == EffectType.RETOUCH }
        assertEquals(getRetouchEffectsList().size, retouch.size)
        assertTrue(retouch.all { it.currentValue == 0.5f })
    }

    @Test
    fun textEffectsArePlacedAtTheirCoordinatesAndEmptyTextRemovesThem() {
        // A real activity gives the view a window, so layout runs.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = TextEffectView(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(view, 400, 300) })
        // With the viewport the same size as the view, the text's coordinates come out unchanged
        // as the child's position and size.
        view.screenViewport = GlViewport(400, 300)
        val text = TextEffectData(
            text = "Hi",
            textColor = Color.WHITE,
            bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888),
            coordinatesParams = TextCoordinatesParams(10f, 20f, 100f, 40f)
        )
        view.setEffects(setOf(text))
        // The looper is idled so the views made by setEffects exist before they are read.
        shadowOf(activity.mainLooper).idle()
        val child = view.getChildAt(0)
        assertEquals(listOf(10f, 20f, 100, 40), listOf(child.x, child.y, child.layoutParams.width, child.layoutParams.height))

        // The same effect with empty text removes its view, leaving none.
        view.setEffects(setOf(text.copy(text = "")))
        shadowOf(activity.mainLooper).idle()
        assertEquals(0, view.childCount)
    }

    @Test
    fun exportWritesTheRenderedPhotoAsJpegWithTheTextsDrawnOver() {
        val photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // The overlay is half the photo's size and blue only in its right half (x 10..19). Scaled
        // over the 40×20 photo, that becomes x 20..39, so pixel 35 turns blue and pixel 5 stays
        // red.
        val texts = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).apply {
            for (x in 10 until 20) for (y in 0 until 10) setPixel(x, y, Color.BLUE)
        }
        val playerManager = PlayerManager(Player(), PhotoEditorEffectDataProvider(app))
        // The photo reaches the player through PhotoInput; the output does nothing, and export
        // takes the player manager instead.
        playerManager.useInputOutput(PhotoInput().apply { take(photo) }, IOutput { })
        val exportDir = Uri.fromFile(File(app.filesDir, "export"))

        val uri = PhotoExportManager().export(exportDir, playerManager, texts)

        val bytes = uri.toFile().readBytes()
        val jpeg = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(listOf(40, 20), listOf(jpeg.width, jpeg.height))
        // JPEG is lossy, so colours are checked with margins instead of exact values.
        assertTrue(Color.red(jpeg.getPixel(5, 10)) > 200 && Color.blue(jpeg.getPixel(5, 10)) < 60)
        assertTrue(Color.blue(jpeg.getPixel(35, 10)) > 200 && Color.red(jpeg.getPixel(35, 10)) < 60)
    }

    @Test
    fun exportedPhotoJoinsTheGalleryAddedNow() {
        val playerManager = PlayerManager(Player(), PhotoEditorEffectDataProvider(app))
        playerManager.useInputOutput(PhotoInput().apply { take(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)) }, IOutput { })
        val exportManager = PhotoExportManager()
        // An export with no text overlay gives the file that publishToGallery then adds to
        // MediaStore.
        val photo = exportManager.export(Uri.fromFile(File(app.filesDir, "export")), playerManager, null)

        exportManager.publishToGallery(app, photo)

        // What the gallery is given: the date added is in seconds.
        val added = shadowOf(app.contentResolver).insertStatements.single().contentValues.getAsLong(MediaStore.Images.Media.DATE_ADDED)
        // Compared with the current time in seconds, allowing 60 s of difference; a value in
        // milliseconds would be a thousand times too large.
        assertEquals(System.currentTimeMillis() / 1000.0, added.toDouble(), 60.0)
    }
}
