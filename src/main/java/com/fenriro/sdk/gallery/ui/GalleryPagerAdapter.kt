/*
 * Supplies ViewPager2 with one page per entry in mediaTypes, in list order. Each page is a
 * GalleryFragment whose GalleryArgs pair the shared open mode with the matching GalleryMediaType,
 * and MediaType.All maps to MIX. For example, mediaTypes [Video, Image] gives two pages, and page
 * 1 shows images.
 */
package com.fenriro.sdk.gallery.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.media.MediaType

internal class GalleryPagerAdapter(
    private val mode: OpenGalleryMode,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    val mediaTypes: List<MediaType>
) : FragmentStateAdapter(fragmentManager, lifecycle) {
    override fun getItemCount(): Int = mediaTypes.size

    override fun createFragment(position: Int): Fragment {
        // The when has no else branch, so it covers every MediaType case. The position stays below
        // getItemCount(), which is mediaTypes.size.
        return when (mediaTypes[position]) {
            MediaType.Video -> GalleryFragment.newInstance(GalleryArgs(mode, galleryMediaType = GalleryMediaType.VIDEO))
            MediaType.Image -> GalleryFragment.newInstance(GalleryArgs(mode, galleryMediaType = GalleryMediaType.IMAGE))
            MediaType.All -> GalleryFragment.newInstance(GalleryArgs(mode, galleryMediaType = GalleryMediaType.MIX))
        }
    }

}
