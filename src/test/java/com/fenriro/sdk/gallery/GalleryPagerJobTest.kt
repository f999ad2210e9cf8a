/*
 * Drives the gallery picker end to end under Robolectric. Media are inserted into MediaStore, and
 * the gallery is opened through the Koin-provided media content provider inside HostActivity.
 * Taps, long presses, page switches and back presses are then replayed while the test waits on the
 * main looper for each expected state. The helpers find the grid of the current pager page, read
 * the URIs in its adapter, tap an item only after its validation result is set, and collect all
 * visible texts. The chosen URIs reach the test through HostActivity.handleGalleryResult.
 */
package com.fenriro.sdk.gallery

import android.app.Application
import android.net.Uri
import android.os.Bundle
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.fenriro.sdk.core.data.OnGalleryResultHandler
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.ProvideMediaContentContract
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.ext.permissionsAllMediaStorage
import com.fenriro.sdk.gallery.ui.GalleryFragment
import com.fenriro.sdk.gallery.ui.GalleryPagerFragment
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference

/**
 * The gallery picker: the gallery pager opened through the program's media provider, as the video
 * creation screen opens it, over two videos and two images in the device's MediaStore.
 */
@RunWith(RobolectricTestRunner::class)
class GalleryPagerJobTest {

    /** The caller: hosts the gallery in its fragment container and takes its result. */
    class HostActivity : FragmentActivity(), OnGalleryResultHandler {
        /**
         * Holds each result the gallery delivers, in arrival order.
         */
        val results = mutableListOf<List<Uri>>()

        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate so that views inflated later use it.
            setTheme(com.garnotia.R.style.Theme_IntegrationApp)
            super.onCreate(savedInstanceState)
            // The container carries the id of the fragment container that hosts the gallery.
            setContentView(FrameLayout(this).apply { id = R.id.videoCreationFragmentContainer })
        }

        override fun handleGalleryResult(mode: OpenGalleryMode, uris: List<Uri>) {
            results += uris
        }
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun listsDeviceMediaByTabAndAlbumAndHandsBackTheChosenVideos() {
        val app = RuntimeEnvironment.getApplication()
        // Media permissions are granted up front so that MediaStore can be queried without a
        // prompt.
        shadowOf(app).grantPermissions(*permissionsAllMediaStorage)
        TestMedia.install()
        loadEditorBindingsForGallery()
        // Two videos and one image go into DCIM and a GIF goes into Pictures. That makes four
        // items, with album counts of 3 and 1.
        val beach = TestMedia.insertVideo(app, "beach.mp4", "DCIM", 3000)
        val hills = TestMedia.insertVideo(app, "hills.mp4", "DCIM", 5000)
        val photo = TestMedia.insertImage(app, "sea.jpg", "DCIM")
        val animation = TestMedia.insertImage(app, "spin.gif", "Pictures", "image/gif")

        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val provider = GlobalContext.get()
            .get<ContentFeatureProvider<List<Uri>, FragmentActivity>>(named("openFromGalleryMediaDataProvider"))
        // Opens in NORMAL mode with at most two items. This limit triggers the message checked on
        // the photos tab.
        val bundle = ProvideMediaContentContract.createBundle(OpenGalleryMode.NORMAL, maxCount = 2, supportsEditorV2 = false)
        // The provider answers with an intent for its UI, and handleResult with that intent opens
        // the pager in HostActivity. The chosen URIs arrive through handleGalleryResult, not
        // through this empty callback.
        val request = provider.requestContent(activity, bundle) as ContentFeatureProvider.Result.RequestUi
        provider.handleResult(WeakReference(activity), request.intent) {}
        idleUntil { activity.supportFragmentManager.findFragmentByTag(GalleryPagerFragment.TAG)?.view != null }
        val pagerView = activity.supportFragmentManager.findFragmentByTag(GalleryPagerFragment.TAG)!!.requireView()
        val tabs = pagerView.requireViewById<TabLayout>(R.id.galleryTabs)
        // The tabs appear in this order, so page 0 is videos and page 1 is photos.
        assertEquals(listOf("Videos", "Photos"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals("All media", pagerView.requireViewById<TextView>(R.id.galleryTitleView).text.toString())

        // Next with nothing chosen asks for at least one item.
        pagerView.requireViewById<View>(R.id.galleryNextButtonView).performClick()
        // The message is found by scanning every TextView under the window's decor view.
        idleUntil { "Choose at least 1 item" in texts(activity.window.decorView) }

        val videos = currentPageGrid(activity, pagerView)!!
        // Waits for both the adapter list and the two bound item views, since a tap needs a view
        // holder.
        idleUntil { itemUris(videos).toSet() == setOf(beach, hills) && videos.childCount == 2 }
        // A long press previews the video (the preview player plays it on the preview's surface);
        // choosing it there chooses it in the gallery.
        tap(videos, itemUris(videos).indexOf(beach), longPress = true)
        idleUntil { activity.supportFragmentManager.findFragmentByTag("PreviewFragment")?.view != null }
        val preview = activity.supportFragmentManager.findFragmentByTag("PreviewFragment")!!.requireView()
        val surface = preview.requireViewById<SurfaceView>(R.id.previewVideoSurface)
        assertTrue(surface.isVisible)
        // Fires surfaceCreated on every callback registered on the view's holder, which hands the
        // preview its surface.
        shadowOf(surface).fakeSurfaceHolder.let { holder -> holder.callbacks.forEach { it.surfaceCreated(holder) } }
        val action = preview.requireViewById<TextView>(R.id.previewActionBtn)
        assertEquals("Select", action.text.toString())
        action.performClick()
        assertEquals("Unselect", action.text.toString())
        activity.onBackPressedDispatcher.onBackPressed()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("PreviewFragment") == null }
        // Beach, then hills: this is the order the final result must keep.
        tap(videos, itemUris(videos).indexOf(hills))

        // The photos tab: both images; a third choice passes the limit, the GIF is refused.
        pagerView.requireViewById<ViewPager2>(R.id.galleryViewPager).currentItem = 1
        idleUntil { currentPageGrid(activity, pagerView)?.let { itemUris(it).toSet() } == setOf(photo, animation) }
        val photos = currentPageGrid(activity, pagerView)!!
        idleUntil { photos.childCount == 2 }
        // Two videos are already chosen, so a third item is over the limit of 2.
        tap(photos, itemUris(photos).indexOf(photo))
        idleUntil { "You can choose up to 2 items" in texts(activity.window.decorView) }
        // The GIF gets the format message instead.
        tap(photos, itemUris(photos).indexOf(animation))
        idleUntil { "This file format is not supported" in texts(activity.window.decorView) }

        // The albums list groups the media by folder; picking one shows only its media.
        pagerView.requireViewById<View>(R.id.galleryTitleViewContainer).performClick()
        val albums = pagerView.requireViewById<RecyclerView>(R.id.albumsRecyclerView)
        idleUntil { albums.childCount == 3 }
        // Each album row shows its name and count: all four items, DCIM with three, and Pictures
        // with one.
        assertEquals(listOf("All media", "4", "DCIM", "3", "Pictures", "1"), texts(albums))
        // Back only closes the albums list: what was chosen stays chosen.
        activity.onBackPressedDispatcher.onBackPressed()
        idleUntil { !pagerView.requireViewById<View>(R.id.albumsParentView).isVisible }
        pagerView.requireViewById<View>(R.id.galleryTitleViewContainer).performClick()
        idleUntil { pagerView.requireViewById<View>(R.id.albumsParentView).isVisible && albums.childCount == 3 }
        // Row 2 is Pictures, so the photos grid narrows to the GIF alone.
        albums.getChildAt(2).performClick()
        idleUntil { itemUris(photos) == listOf(animation) }

        // Next hands the chosen videos back to the caller, in the order chosen.
        pagerView.requireViewById<View>(R.id.galleryNextButtonView).performClick()
        idleUntil { activity.results.isNotEmpty() }
        // Only the two videos come back, as one list, since neither photo was accepted.
        assertEquals(listOf(listOf(beach, hills)), activity.results)
    }

    /**
     * ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, which here
     * is the page index. Null is returned until that fragment and its view exist.
     */
    private fun currentPageGrid(activity: FragmentActivity, pagerView: View): RecyclerView? {
        val page = pagerView.requireViewById<ViewPager2>(R.id.galleryViewPager).currentItem
        val pager = activity.supportFragmentManager.findFragmentByTag(GalleryPagerFragment.TAG)!!
        val fragment = pager.childFragmentManager.findFragmentByTag("f$page") as GalleryFragment?
        return fragment?.view?.requireViewById(R.id.galleryRecyclerView)
    }

    private fun itemUris(grid: RecyclerView): List<Uri> {
        // Returns an empty list until the grid has a ListAdapter, so waits keep polling instead of
        // failing.
        val adapter = grid.adapter as? androidx.recyclerview.widget.ListAdapter<*, *> ?: return emptyList()
        return adapter.currentList.map { (it as com.fenriro.sdk.gallery.data.GalleryResource).sourceUri }
    }

    /** Taps (or long-presses) an item once it is validated (only valid items take a tap). */
    private fun tap(grid: RecyclerView, position: Int, longPress: Boolean = false) {
        // Waits until the row is bound and its validation is done, so that the tap is not ignored.
        idleUntil { grid.findViewHolderForAdapterPosition(position) != null && validated(grid, position) }
        val item = grid.findViewHolderForAdapterPosition(position)!!.itemView
        if (longPress) item.performLongClick() else item.performClick()
        // Runs the main-thread work the click posted before the next step.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    private fun validated(grid: RecyclerView, position: Int): Boolean {
        val adapter = grid.adapter as androidx.recyclerview.widget.ListAdapter<*, *>
        return (adapter.currentList[position] as com.fenriro.sdk.gallery.data.GalleryResource).validationResult != null
    }

    /**
     * Walks the views depth-first, in child order. Buttons and other TextView subclasses count
     * too, and each album row reads name, then count.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
