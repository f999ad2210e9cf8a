/*
 * Shows a two-column grid that lists either the categories of a Type or the values of one
 * AudioContentCategory, depending on whether newInstance was given a category. onViewCreated picks
 * one of two branches. Each branch builds its own adapter and spacing decoration and asks the
 * shared AudioBrowserV2ViewModel to load data. It then renders that view model's playlistsData
 * into the adapter. Clicks on items are forwarded to the same view model.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentAudioBrowserV2CategoriesBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.Type
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.SdkLogger
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

/**
 * Fragment showing a grid of audio content categories of a type or the tags of a category
 */
internal class AudioBrowserV2CategoriesFragment : Fragment(R.layout.fragment_audio_browser_v2_categories) {

    private val binding by viewBinding(FragmentAudioBrowserV2CategoriesBinding::bind)

    /**
     * Scoped to the host activity, so this fragment shares state with the other fragments of that
     * activity.
     */
    private val viewModel: AudioBrowserV2ViewModel by sharedViewModel()

    /**
     * Resolved lazily on first access, which happens only in initWithType, with the activity's
     * base context as the injection parameter.
     */
    private val imageLoader: ImageLoader by inject(
        mode = LazyThreadSafetyMode.SYNCHRONIZED,
        parameters = { parametersOf(requireActivity().baseContext) },
    )

    /**
     * A null value selects the type branch in onViewCreated.
     */
    private val category: AudioContentCategory? by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getParcelable(ARG_CATEGORY)
    }

    private val type: Type by lazy(LazyThreadSafetyMode.NONE) {
        // Requires the argument written by newInstance; reading type without it throws.
        arguments?.getSerializable(ARG_TYPE) as? Type ?: throw IllegalArgumentException("Required value was null.")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        SdkLogger.debug("ABV2", "Categories: onViewCreated")

        if (category == null) {
            initWithType()
        } else {
            initWithCategory()
        }
    }

    private fun initWithType() {
        SdkLogger.debug("ABV2", "Categories: init with type = $type")

        // Each tap passes the tapped item to openPlaylist.
        val adapter = GridContentCategoryAdapter(imageLoader, R.drawable.bg_v2_artist) {
            viewModel.openPlaylist(it)
        }

        with(binding.categoriesRecycler) {
            this.adapter = adapter
            // The same COLUMNS_NUMBER feeds the decorator, so spacing matches the column count.
            layoutManager = GridLayoutManager(requireContext(), COLUMNS_NUMBER)
            val sideMargin = binding.categoriesRecycler.resources.getDimensionPixelSize(R.dimen.soundstripe_playlist_side_margin)
            addItemDecoration(GridRecyclerItemDecorator(sideMargin, COLUMNS_NUMBER))
        }

        // The observer is bound to viewLifecycleOwner, so it is dropped when the view is destroyed
        // and registered again when the view is recreated.
        viewModel.loadCategoriesByType(type)
        viewModel.playlistsData.observe(viewLifecycleOwner) {
            adapter.submitList(it)
            // Progress stays visible for both null and empty lists, so an empty result still shows
            // the spinner.
            binding.progress.visibility = if (it.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun initWithCategory() {
        SdkLogger.debug("ABV2", "Categories: init with category = $category")

        // The local copy allows a smart cast; onViewCreated already ensures category is non-null
        // here, so the return is not reached from that call.
        val category: AudioContentCategory = category ?: return

        val adapter = ContentCategoryValueAdapter {
            viewModel.openTracksByTag(category, it)
        }

        with(binding.categoriesRecycler) {
            this.adapter = adapter
            layoutManager = GridLayoutManager(requireContext(), COLUMNS_NUMBER)
            addItemDecoration(CategoryRecyclerItemDecorator(
                resources.getDimensionPixelSize(R.dimen.soundstripe_category_outer_margin),
                resources.getDimensionPixelSize(R.dimen.soundstripe_category_inner_margin),
                COLUMNS_NUMBER,
            ))
        }

        // The loaded tags arrive through the same playlistsData stream that the type branch
        // observes.
        viewModel.loadTags(category.internalId)
        viewModel.playlistsData.observe(viewLifecycleOwner) {
            adapter.submitList(it)
            binding.progress.visibility = if (it.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
    }

    companion object {

        private const val ARG_CATEGORY = "category"
        private const val ARG_TYPE = "type"

        private const val COLUMNS_NUMBER = 2

        @JvmStatic
        fun newInstance(category: AudioContentCategory?, type: Type): AudioBrowserV2CategoriesFragment =
            AudioBrowserV2CategoriesFragment().apply {
                arguments = Bundle().apply {
                    // A null category is stored as null and read back as null, which selects type
                    // mode.
                    putParcelable(ARG_CATEGORY, category)
                    putSerializable(ARG_TYPE, type)
                }
            }
    }
}
