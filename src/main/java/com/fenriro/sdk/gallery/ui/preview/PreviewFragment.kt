package com.fenriro.sdk.gallery.ui.preview

import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.gallery.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Shows a gallery item full size (a video plays in a loop) grown from its place in the grid. The
 * action button chooses or lets go of it; on close the gallery is told whether that changed.
 */
class PreviewFragment : SdkBaseFragment(R.layout.fragment_preview) {

    private val previewViewModel: PreviewViewModel by viewModel()
    private val imageLoader: ImageLoader by inject { parametersOf(this@PreviewFragment) }
    private val args: PreviewArgs by lazy(LazyThreadSafetyMode.NONE) {
        requireNotNull(requireArguments().getParcelable<PreviewArgs>(EXTRA_PREVIEW_ARGS)) { "'parcelable' data must be set!" }
    }
    private var selectionChanged = false
    private var closing = false

    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = close()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)
        val container = view.requireViewById<View>(R.id.previewContainer)
        val actionButton = view.requireViewById<TextView>(R.id.previewActionBtn)
        updateActionButton(actionButton)
        actionButton.setOnClickListener {
            selectionChanged = !selectionChanged
            updateActionButton(actionButton)
        }
        view.requireViewById<View>(R.id.previewBlurView).setOnClickListener { close() }
        if (args.isVideo) showVideo(view.requireViewById(R.id.previewVideoSurface)) else {
            imageLoader.loadImage(view.requireViewById<ImageView>(R.id.previewImageView), args.resourceUri)
        }
        container.doOnLayout {
            TransitionAnimationHelper.animateAppearance(it, args.resourcePosition, ANIMATION_DURATION_MS)
        }
    }

    private fun showVideo(surfaceView: SurfaceView) {
        surfaceView.isVisible = true
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                previewViewModel.prepareVideo(holder, args.resourceUri) {}
                previewViewModel.playVideo()
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit

            override fun surfaceDestroyed(holder: SurfaceHolder) = previewViewModel.pauseVideo()
        })
    }

    private fun updateActionButton(button: TextView) {
        val selected = args.isResourceSelected != selectionChanged
        button.setText(if (selected) R.string.preview_unselect else R.string.preview_select)
    }

    /**
     * Shrinks back to the item, then hands the result to the gallery page and leaves.
     */
    private fun close() {
        if (closing) return
        closing = true
        val container = requireView().requireViewById<View>(R.id.previewContainer)
        TransitionAnimationHelper.animateDisappearance(container, ANIMATION_DURATION_MS) { finish() }
    }

    private fun finish() {
        if (!isAdded) return
        parentFragmentManager.setFragmentResult(
            args.requestKey,
            bundleOf(KEY_PREVIEW_RESULT to PreviewResult(selectionChanged, args.resourceUri))
        )
        previewViewModel.finishPreview()
        parentFragmentManager.popBackStack()
    }

    override fun onDestroyView() {
        previewViewModel.releaseVideo()
        super.onDestroyView()
    }

    companion object {
        const val KEY_PREVIEW_RESULT = "KEY_PREVIEW_RESULT"
        private const val EXTRA_PREVIEW_ARGS = "EXTRA_PREVIEW_ARGS"
        private const val ANIMATION_DURATION_MS = 250L

        fun newInstance(args: PreviewArgs) = PreviewFragment().apply {
            arguments = bundleOf(EXTRA_PREVIEW_ARGS to args)
        }
    }
}
