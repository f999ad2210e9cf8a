/*
 * Builds the music library screen: a pager with no swiping, a tab strip and a search button. The
 * featured page always comes first, and favorites and recent pages follow when the view model
 * enables them. State comes from a view model obtained through Koin's sharedViewModel, so
 * fragments under the same host share one instance. onViewCreated asks for featured data and
 * starts observers before it builds the pager, and onStart and onStop are passed on to the view
 * model.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.os.Bundle
import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentMusicLibraryMainBinding
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ext.disableTooltips
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayoutMediator
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

internal class MusicLibraryMainFragment :
    Fragment(R.layout.fragment_music_library_main) {

    private val binding by viewBinding(FragmentMusicLibraryMainBinding::bind)
    private val musicLibraryViewModel by sharedViewModel<MusicLibraryViewModel>()

    /**
     * Swiping is off, so this fires for page switches made by tab clicks or in code, and each
     * switch cancels any track still being applied.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)

            SdkLogger.debug(TAG, "Music library page changed = $position")
            musicLibraryViewModel.cancelApplyingTrack()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onStart() {
        super.onStart()
        musicLibraryViewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        musicLibraryViewModel.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The callback is registered again each time the view is created, so removing it here
        // stops an old pager from calling into this fragment.
        binding.musicLibraryViewPager.unregisterOnPageChangeCallback(pageChangeCallback)
    }

    private fun initViews() {
        musicLibraryViewModel.getFeaturedData()
        initLayout()
        setupCategoriesViewPager()
        setupSearchView()
        setupTabs()
    }

    private fun setupCategoriesViewPager() {
        binding.musicLibraryViewPager.let { viewPager ->
            viewPager.isUserInputEnabled = false

            val adapter = MusicLibraryTabsAdapter(
                childFragmentManager,
                lifecycle,
            )

            adapter.addFragment(FeaturedMusicLibraryFragment())

            val tabsTitles = arrayListOf<String>()

            // The tab strip is only shown when there is at least one page beyond featured. For
            // example, favorites on and recent off gives two pages titled featured and favorites,
            // while both off leaves one page and a hidden strip.
            if (musicLibraryViewModel.isFavoritesEnabled() || musicLibraryViewModel.isRecentEnabled()) {
                val featuredTitle = getString(R.string.music_library_tab_featured)
                tabsTitles.add(featuredTitle)

                with(musicLibraryViewModel) {
                    if (isFavoritesEnabled()) {
                        adapter.addFragment(FavoriteMusicLibraryFragment())
                        val title = getString(R.string.music_library_tab_favorites)
                        tabsTitles.add(title)
                    }

                    if (isRecentEnabled()) {
                        adapter.addFragment(RecentMusicLibraryFragment())
                        val title = getString(R.string.music_library_tab_recents)
                        tabsTitles.add(title)
                    }
                }

                viewPager.adapter = adapter
                // Tabs take their titles by position, so tabsTitles must be filled in the same
                // order as the addFragment calls. Smooth scrolling is off, so a tab click jumps
                // straight to its page.
                TabLayoutMediator(binding.musicLibraryTabs, viewPager, true, false) { tab, position ->
                    tab.text = tabsTitles[position]
                }.attach()
            } else {
                binding.musicLibraryTabs.isVisible = false
                viewPager.adapter = adapter
            }
            viewPager.registerOnPageChangeCallback(pageChangeCallback)
        }
        // Runs after the adapter is set, so it acts on the RecyclerView the pager keeps as its
        // first child.
        allowToDestroyUnusedFragments()
        binding.musicLibraryTabs.disableTooltips()
    }

    private fun initLayout() {
        // The first home data emission hides the progress indicator and reveals the content, with
        // search shown only if the view model enables it.
        musicLibraryViewModel.homeData.observe(viewLifecycleOwner) {
            binding.musicLibraryProgress.isGone = true
            binding.searchButton.isVisible = musicLibraryViewModel.isSearchEnabled()
            binding.rootLayout.isVisible = true
        }
    }

    private fun setupSearchView() {
        binding.searchButton.setOneFirePerIntervalClickListener {
            musicLibraryViewModel.stopPlayback()
            musicLibraryViewModel.cancelTrackDownloading()
            musicLibraryViewModel.openSearch()
        }
    }

    private fun setupTabs() {
        // Writing layoutParams back is what applies the new flags. True lets the header scroll
        // away until collapsed, and false only snaps it.
        musicLibraryViewModel.musicLibraryTabsScrollState.observe(viewLifecycleOwner) {
            (binding.collapsingLayout.layoutParams as AppBarLayout.LayoutParams).apply {
                scrollFlags = if (it) {
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                } else {
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
                }
                binding.collapsingLayout.layoutParams = this
            }
        }
    }

    private fun allowToDestroyUnusedFragments() {
        binding.musicLibraryViewPager.apply {
            // Keeps one neighbour page alive on each side and turns off item prefetch, so pages
            // further away can be destroyed instead of built early. The childCount check keeps
            // getChildAt(0) off an empty pager.
            offscreenPageLimit = 1
            if (childCount > 0) {
                (getChildAt(0) as? RecyclerView)?.layoutManager?.isItemPrefetchEnabled = false
            }
        }
    }

    companion object {
        private const val TAG = "MusicLibraryMain"

        @JvmStatic
        fun newInstance() = MusicLibraryMainFragment()
    }
}
