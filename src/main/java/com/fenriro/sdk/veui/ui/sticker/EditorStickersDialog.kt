/*
 * Wires the sticker dialog's search field, grid scrolling and retry button to
 * EditorStickersViewModel. It then renders three LiveData values from it: the sticker list feeds
 * the grid, the state toggles the grid, empty and no-connection views, and a picked sticker is
 * passed to the activity before the dialog dismisses itself. Cancelling reports to the activity
 * instead.
 */
package com.fenriro.sdk.veui.ui.sticker

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.stickers.StickerGifDTO
import com.fenriro.sdk.veui.databinding.FragmentEditorStickersBinding
import com.fenriro.sdk.veui.ui.OnStickerEffectChangeHandler
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The sticker picker: a search field over a grid of the GIF service's stickers. The sticker
 * tapped is handed to the activity's [OnStickerEffectChangeHandler], which places it.
 */
class EditorStickersDialog : DialogFragment() {

    companion object {
        fun newInstance() = EditorStickersDialog()
    }

    private val viewModel: EditorStickersViewModel by viewModel()

    /**
     * Set only between onCreateView and onDestroyView, because the fragment outlives its view.
     */
    private var binding: FragmentEditorStickersBinding? = null

    /**
     * A tap only asks the view model to load the sticker. The dialog acts on the outcome through
     * picked.
     */
    private val adapter = StickersAdapter { viewModel.pick(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentEditorStickersBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = binding ?: return
        with(binding.editorStickersRv) {
            layoutManager = GridLayoutManager(requireContext(), viewModel.columnCount)
            adapter = this@EditorStickersDialog.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // When the grid can no longer scroll down, it asks for the next page. Repeated
                    // calls while a page loads are dropped by loadNextPage.
                    if (!recyclerView.canScrollVertically(1)) viewModel.loadNextPage()
                }
            })
        }
        binding.editorStickersSearch.setOnQueryChangedListener { viewModel.search(it) }
        // A blank query brings back the trending stickers.
        binding.editorStickersSearch.setOnCancelClickListener { viewModel.search("") }
        binding.editorStickersNoConnection.noConnectionRetryButton.setOnClickListener {
            // Retry restarts from the first page of the current query.
            viewModel.search(binding.editorStickersSearch.query)
        }
        viewModel.stickers.observe(viewLifecycleOwner) { adapter.submit(it) }
        viewModel.state.observe(viewLifecycleOwner) { state ->
            binding.editorStickersNoConnection.root.isVisible = state == EditorStickersViewModel.State.NO_CONNECTION
            binding.editorStickersNoStickers.isVisible = state == EditorStickersViewModel.State.EMPTY
            // The grid stays visible while a further page loads, so earlier pages remain on
            // screen. NO_CONNECTION hides it even when pages are already loaded.
            binding.editorStickersRv.isVisible = state == EditorStickersViewModel.State.LOADED ||
                state == EditorStickersViewModel.State.LOADING
        }
        viewModel.picked.observe(viewLifecycleOwner) { params ->
            if (params != null) {
                (activity as? OnStickerEffectChangeHandler)?.onStickerEffectAdded(params)
                // dismiss() does not trigger onCancel, so the activity hears either of an added
                // sticker or of a cancel.
                dismiss()
            }
        }
        // The first search starts only when the dialog is first created, not when it is restored.
        if (savedInstanceState == null) viewModel.search("")
    }

    override fun onCancel(dialog: DialogInterface) {
        // Reached on back press or an outside touch, never through dismiss().
        super.onCancel(dialog)
        (activity as? OnStickerEffectChangeHandler)?.onBottomSheetCanceled()
    }

    override fun onDestroyView() {
        // Dropped so nothing keeps a destroyed view; onViewCreated returns early when it is null.
        binding = null
        super.onDestroyView()
    }

    private class StickersAdapter(
        private val onClick: (StickerGifDTO) -> Unit
    ) : RecyclerView.Adapter<StickersAdapter.Holder>() {

        private var items: List<StickerGifDTO> = emptyList()

        fun submit(list: List<StickerGifDTO>) {
            items = list
            // Rebinds every row, since the whole list is replaced.
            notifyDataSetChanged()
        }

        class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_editor_sticker, parent, false) as ImageView
        )

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val sticker = items[position]
            holder.image.contentDescription = sticker.title
            holder.image.setOnClickListener { onClick(sticker) }
            /**
             * The grid shows the preview rendition, which pick also prefers when loading the
             * sticker.
             */
            Glide.with(holder.image).load(sticker.images.preview?.url).into(holder.image)
        }

        override fun getItemCount() = items.size
    }
}
