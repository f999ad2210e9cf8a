/*
 * Checks the gallery's rules under Robolectric. It covers the pager view model's selection (order,
 * limit, one-shot error, save and restore, AutoCut gate), the content loader's albums and duration
 * filter over a MediaStore filled by TestMedia, and GalleryViewModel's pages by album and kind,
 * each item checked by a validator. The first two tests take dependencies from the global Koin
 * context, which tearDown stops after each test. The third test builds every collaborator as an
 * object expression. Loading on background threads is awaited with idleUntil, which drives the
 * main looper until a condition holds.
 */
package com.fenriro.sdk.gallery

import android.net.Uri
import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.MediaValidationResultType.UNSUPPORTED_FORMAT
import com.fenriro.sdk.core.data.MediaValidationResultType.VALID_FILE
import com.fenriro.sdk.core.data.autocut.FeatureDurationConfigProvider
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.gallery.data.CameraGalleryResource
import com.fenriro.sdk.gallery.data.GalleryConfig
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource
import com.fenriro.sdk.gallery.domain.GalleryMediaContentLoader
import com.fenriro.sdk.gallery.domain.GalleryMediaLoader
import com.fenriro.sdk.gallery.ui.GalleryMediaType
import com.fenriro.sdk.gallery.ui.GalleryPagerViewModel
import com.fenriro.sdk.gallery.ui.GalleryViewModel
import com.fenriro.sdk.gallery.ui.preview.PreviewHandler
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the gallery job rests on: selection limits, album grouping, validation by kind. */
@RunWith(RobolectricTestRunner::class)
class GalleryRulesTest {

    /**
     * The Robolectric application, passed as context to the loaders, the view model and
     * TestMedia's inserts.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Stopping the global Koin context after each test keeps one test's bindings from reaching the
     * next.
     */
    @After
    fun tearDown() = stopKoin()

    /**
     * Builds a valid 1-second-by-default video that differs from others only by the URI made from
     * id and by its duration. The resource is a data class (copy is used below), so two calls with
     * the same arguments are equal, which the list comparisons rely on.
     */
    private fun video(id: Int, durationMs: Long = 1000) = VideoGalleryResource(
        durationMs = durationMs, speed = 1f, sourceUri = Uri.parse("content://media/external/video/media/$id"),
        height = 0, width = 0, mimeType = "video/mp4", validationResult = VALID_FILE, pipApplied = false, containsAudio = true
    )

    @Test
    fun selectionKeepsOrderStopsAtTheLimitAndOffersAutoCutOnlyForShortVideosOfANewV1Video() {
        // The validation wrapper is looked up in the global Koin context, so this test needs it
        // bound there.
        val loader = GalleryMediaContentLoader(app, 0, GlobalContext.get().get<MediaDataGalleryValidationWrapper>())
        // An object expression with no overrides, so the provider's default durations are the ones
        // the AutoCut check runs against.
        val config = object : FeatureDurationConfigProvider {}
        val viewModel = GalleryPagerViewModel(loader, GlobalContext.get().get(), PreviewHandler(), config, true)
        // maxItems = 2 is the cap the three selections below run into. NORMAL mode with
        // supportsEditorV2 = false is the one case here in which AutoCut is offered.
        viewModel.initArgs(OpenGalleryMode.NORMAL, maxItems = 2, supportsEditorV2 = false)
        val (a, b, c) = listOf(video(1), video(2), video(3))

        viewModel.updateSelection(a)
        viewModel.updateSelection(b)
        viewModel.updateSelection(c)
        assertEquals(listOf(a, b), viewModel.selectedItems)
        // Selecting c past the cap leaves the selection at [a, b] and posts the limit, 2, as a
        // one-shot event. Reading contentIfNotHandled a second time gives null.
        assertEquals(2, viewModel.selectionErrorData.value!!.contentIfNotHandled)
        assertNull(viewModel.selectionErrorData.value!!.contentIfNotHandled)

        // Selecting an already selected item removes it: a goes, and c, refused before, now fits.
        // selectionsData numbers what remains from 1 in selection order, so b moves up to 1 and c
        // takes 2.
        viewModel.updateSelection(a)
        viewModel.updateSelection(c)
        assertEquals(listOf(b to 1, c to 2), viewModel.selectionsData.value!!.map { it.resource to it.selectedIndex })

        // saveSelectedItems snapshots [b, c]. clearSelections drops only the items it is given,
        // and restoreSelectedItems brings the snapshot back in its order.
        viewModel.saveSelectedItems()
        viewModel.clearSelections(listOf(b))
        assertEquals(listOf(c), viewModel.selectedItems)
        viewModel.restoreSelectedItems()
        assertEquals(listOf(b, c), viewModel.selectedItems)

        // With b and c selected (1000 ms each) the duration check passes. After c is toggled off
        // and a 61 000 ms video is added, the check fails.
        assertTrue(viewModel.isAutoCutSupported && viewModel.autoCutValidateDuration())
        viewModel.updateSelection(c)
        viewModel.updateSelection(video(4, durationMs = 61_000))
        assertFalse(viewModel.autoCutValidateDuration())
        viewModel.clearSelectedItems()
        assertEquals(emptyList<Any>(), viewModel.selectedItems)

        // initArgs reconfigures the same view model. AutoCut is withheld once editor V2 is
        // supported, and in ADD_TO_TRIMMER mode even without it.
        viewModel.initArgs(OpenGalleryMode.NORMAL, maxItems = 2, supportsEditorV2 = true)
        assertFalse(viewModel.isAutoCutSupported)
        viewModel.initArgs(OpenGalleryMode.ADD_TO_TRIMMER, maxItems = 2, supportsEditorV2 = false)
        assertFalse(viewModel.isAutoCutSupported)
    }

    @Test
    fun albumsGroupMediaByFolderBehindTheParentAlbumAndLeaveOutTooShortVideos() {
        // The fake MediaStore gets two videos and a JPEG in DCIM and a PNG in Pictures.
        TestMedia.install()
        TestMedia.insertVideo(app, "long.mp4", "DCIM", 4000)
        TestMedia.insertVideo(app, "blink.mp4", "DCIM", 500)
        TestMedia.insertImage(app, "a.jpg", "DCIM")
        TestMedia.insertImage(app, "b.png", "Pictures", "image/png")
        val loader = GalleryMediaContentLoader(app, 1, GlobalContext.get().get())

        // Only the 4000 ms video is loaded; the 500 ms one is left out as too short.
        assertEquals(listOf(4000L), loader.loadGalleryVideos().map { it.durationMs })
        fun titlesAndCounts(types: List<MediaType>) = loader.loadAlbums("All", types).map { Triple(it.title, it.itemsCount, it.isParent) }
        // The parent album, titled by the first argument, comes first and counts the three items
        // that remain (long.mp4, a.jpg, b.png). Then comes one album per folder: DCIM holds two
        // items, Pictures one.
        assertEquals(
            listOf(Triple("All", 3, true), Triple("DCIM", 2, false), Triple("Pictures", 1, false)),
            titlesAndCounts(listOf(MediaType.All))
        )
        // The two images' albums come newest first; both may be added within one second.
        val imageAlbums = titlesAndCounts(listOf(MediaType.Image))
        // Restricted to images, the parent album counts only the two pictures. Its place first is
        // fixed; the folder albums are compared as a set.
        assertEquals(Triple("All", 2, true), imageAlbums.first())
        assertEquals(setOf(Triple("DCIM", 1, false), Triple("Pictures", 1, false)), imageAlbums.drop(1).toSet())
    }

    @Test
    fun pagesShowTheirKindOfTheAlbumWithTheCameraItemFirstWhereAskedAndCheckEachItemByItsKind() {
        // A GIF in Pictures and a DCIM video whose validationResult is cleared, so that the view
        // model has to fill it in.
        val image = ImageGalleryResource(Uri.parse("content://i/1"), "Pictures", 0, 0, "image/gif", null)
        val clip = video(7).copy(album = "DCIM", validationResult = null)
        // The loader returns both items whatever the album asked for, so the album and kind
        // filtering seen below is done by the view model.
        val loader = object : GalleryMediaLoader {
            override fun loadAlbums(parentAlbumTitle: String, types: List<MediaType>) = emptyList<Album>()
            override fun loadGalleryImages() = listOf(image)
            override fun loadGalleryVideos() = listOf(clip)
        }
        // The two validators answer differently, so the results below show which one is applied to
        // each kind.
        val refuseAll = object : MediaDataGalleryValidator {
            override fun getValidationResult(uri: Uri) = UNSUPPORTED_FORMAT
        }
        val acceptAll = object : MediaDataGalleryValidator {
            override fun getValidationResult(uri: Uri) = VALID_FILE
        }
        // Loading runs on Dispatchers.Default, off the main thread, which is why every check waits
        // with idleUntil.
        val viewModel = GalleryViewModel(
            app, loader, Dispatchers.Default, refuseAll, acceptAll, PreviewHandler(),
            GalleryConfig(supportsCameraSource = true), object : VibrationManager {}
        )
        // The list on screen, or null while galleryResources holds anything other than Content.
        fun shown() = (viewModel.galleryResources.value as? GalleryViewModel.GalleryResult.Content)?.picturesList
        // The parent album: isParent is true, so items from every album are shown.
        val all = Album(Uri.EMPTY, "All", 2, true, null)

        // A no-op observer keeps galleryResources active for the whole test.
        viewModel.galleryResources.observeForever {}
        viewModel.loadMediaFromGallery(OpenGalleryMode.ADD_TO_TRIMMER, GalleryMediaType.MIX, all)
        // Validation results arrive after the list, so the wait is for every shown item to carry
        // one.
        idleUntil { shown()?.all { it.validationResult != null } == true }
        // With supportsCameraSource set, the camera item leads the MIX page, followed by the image
        // and then the video.
        assertEquals(listOf(CameraGalleryResource(), image, clip), shown())
        // Each kind gets its own validator: the image is refused by refuseAll, the video accepted
        // by acceptAll.
        assertEquals(listOf(UNSUPPORTED_FORMAT, VALID_FILE), shown()!!.drop(1).map { it.validationResult })

        // A non-parent album narrows the page to items whose album matches, so only the DCIM clip
        // remains and no camera item is shown.
        viewModel.loadMediaFromGallery(OpenGalleryMode.ADD_TO_TRIMMER, GalleryMediaType.MIX, Album(Uri.EMPTY, "DCIM", 1, false, null))
        idleUntil { shown()?.size == 1 }
        assertEquals(listOf(clip), shown())
        // The IMAGE page of the parent album holds only the image, with no camera item, still
        // refused by its validator.
        viewModel.loadMediaFromGallery(OpenGalleryMode.ADD_TO_TRIMMER, GalleryMediaType.IMAGE, all)
        idleUntil { shown()?.size == 1 && shown()!![0] == image }
        assertEquals(UNSUPPORTED_FORMAT, shown()!![0].validationResult)
    }
}
