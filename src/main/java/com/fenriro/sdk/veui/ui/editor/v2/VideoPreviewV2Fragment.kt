/*
 * Shows a read-only preview of the edited video: the view model plays it on a SurfaceView while a
 * BoardView with gestures disabled draws timeline effects at the player position. The host
 * callback is resolved in onAttach. Then onViewCreated hands the surface holder to the view model
 * before wiring views and observers, and from then on LiveData from the view model drives the seek
 * bar, progress text, play button and board. Dragging the seek bar pauses playback and only user
 * moves seek. Next either notifies the host or pops this fragment, depending on the export
 * duration check.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.content.Context
import android.os.Bundle
import android.util.Size
import android.view.View
import android.widget.SeekBar
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isGone
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentVideoPreviewV2Binding
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ext.asObjectEffectsSet
import com.fenriro.sdk.veui.ui.widget.BoardView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

internal class VideoPreviewV2Fragment :
    SdkBaseFragment(R.layout.fragment_video_preview_v2) {

    interface OnActionCallback {
        fun onPreviewNext()
    }

    private val viewModel: VideoPreviewV2ViewModel by viewModel()
    private val binding by viewBinding(FragmentVideoPreviewV2Binding::bind)
    private var actionCallback: OnActionCallback? = null

    /**
     * Display-only board listener: every edit callback is empty and only getVideoSize answers,
     * returning the view model's preferred video size.
     */
    private val boardActionCallback = object : BoardView.OnActionCallback {

        override fun onEndAction(
            effect: ObjectEffect,
            coordinatesParams: ObjectEffectCoordinatesParams
        ) {}

        override fun onDelete(effect: ObjectEffect) {}

        override fun onClick(effect: ObjectEffect?) {}

        override fun onStartAction(effect: ObjectEffect) {}

        override fun getVideoSize(): Size {
            return viewModel.preferredVideoSize
        }

        override fun onMove(
            effect: ObjectEffect,
            coordinatesParams: ObjectEffectCoordinatesParams
        ) {
        }
    }

    private val playbackProgressSeekbar = object : SeekBar.OnSeekBarChangeListener {
        /** Pauses video playback while the user drags the SeekBar slider. */
        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            viewModel.play(false)
        }

        /** Resumes video playback when the user releases the SeekBar slider. */
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            // Resume playback only if the player is in the playing state.
            if (viewModel.playingData.value == true) {
                viewModel.play(true)
            }
        }

        /** Change video position.  */
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            // Without this check, the programmatic progress set by the uiStateData observer would
            // call setVideoProgress again on every position update.
            if (fromUser) {
                viewModel.setVideoProgress(progress)
            }
        }
    }

    /**
     * Enabled from creation. On back it disables itself before calling activity?.onBackPressed(),
     * so the dispatcher passes the event to the next callback or the default handling instead of
     * re-entering this one.
     */
    private val onBackCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            isEnabled = false
            activity?.onBackPressed()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Host callback comes from the parent fragment first, then from the host context
        val parent = parentFragment
        val hostContext = this.context
        // If neither the parent fragment nor the context implements the interface, an error is
        // logged and the callback stays null, so Next then does nothing instead of crashing.
        actionCallback = when {
            parent is OnActionCallback -> parent
            hostContext is OnActionCallback -> hostContext
            else -> {
                val name = this::class.java.simpleName
                if (hostContext == null) {
                    SdkLogger.error(name, "Fragment not attached to host")
                } else {
                    SdkLogger.error(
                        name,
                        "Can not get ${OnActionCallback::class.java.simpleName} callback"
                    )
                }
                null
            }
        }
        // Registered with this fragment as lifecycle owner, so the dispatcher only uses it while
        // the fragment is started and drops it when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SdkLogger.debug(TAG, "onViewCreated")

        val surfaceHolder = binding.surfaceView.holder
        // Must run before initViews and observeData, because the view model receives the surface
        // holder here and the later wiring assumes the preview is prepared.
        viewModel.prepareForPreview(surfaceHolder)
        initViews()
        observeData()
    }

    override fun onPause() {
        super.onPause()
        SdkLogger.debugInternal(TAG, "onPause")
        // Playback stops whenever the fragment leaves the foreground. Nothing here resumes it, so
        // the user restarts it with a tap.
        viewModel.play(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        SdkLogger.debugInternal(TAG, "onDestroyView")
    }

    private fun initViews() {
        // Resolved lazily with the fragment's context as a Koin parameter, so the loader is
        // created on first use in setImageLoader.
        val imageLoader: ImageLoader by inject {
            parametersOf(requireContext())
        }

        with(binding.timelineEffectEditorBoardView) {
            allowGestures(false)
            setImageLoader(imageLoader)
            setOnActionCallback(boardActionCallback)
        }
        with(binding.surfaceView) {
            clipToOutline = true
            setOnClickListener {
                viewModel.togglePlay()
            }
        }
        with(binding) {
            editButton.setOneFirePerIntervalClickListener { close() }
            backButton.setOneFirePerIntervalClickListener { close() }
            nextButton.setOneFirePerIntervalClickListener {
                // When the duration limits pass, the host moves on; otherwise the fragment closes,
                // returning to the previous screen.
                if (viewModel.checkExportDurationLimitations()) {
                    actionCallback?.onPreviewNext()
                } else {
                    close()
                }
            }
            playbackSeekbar.setOnSeekBarChangeListener(playbackProgressSeekbar)
        }
    }

    private fun close() {
        // Pops synchronously. Edit, Back and a failed Next all leave the preview through this one
        // path.
        parentFragmentManager.popBackStackImmediate()
    }

    private fun observeData() {
        viewModel.playerPositionData.nonNull().observe(viewLifecycleOwner) { position ->
            binding.timelineEffectEditorBoardView.setPosition(position)
        }

        viewModel.screenViewportData.observe(viewLifecycleOwner) {
            binding.timelineEffectEditorBoardView.setScreenViewport(it.viewPort)
        }

        viewModel.uiStateData.observe(viewLifecycleOwner) { state ->
            binding.playbackTextView.text = state.playbackProgressText
            binding.playbackSeekbar.progress = state.playbackProgress
        }

        viewModel.effectsData.nonNull().observe(viewLifecycleOwner) { content ->
            if (content != null) {
                binding.timelineEffectEditorBoardView.setEffects(content.timelineEffects.asObjectEffectsSet())
                // Reapplies the last known player position, or 0 if none, so new effects are drawn
                // for the current frame without waiting for the next position update.
                binding.timelineEffectEditorBoardView.setPosition(viewModel.playerPositionData.value ?: 0L)
            }
        }

        viewModel.playingData.observe(viewLifecycleOwner) { playing ->
            binding.playButton.isGone = playing
        }

        // A snackbar appears only when contentIfNotHandled yields a non-null message.
        viewModel.nextActionErrors
            .nonNull()
            .observe(viewLifecycleOwner) { it.contentIfNotHandled?.let { binding.videoPreviewParentView.showSnackbar(it) } }
    }

    companion object {
        const val TAG = "VEV2PreviewFragment"

        /**
         * Takes no arguments; everything the preview shows comes from the injected view model.
         */
        fun newInstance(): VideoPreviewV2Fragment {
            return VideoPreviewV2Fragment()
        }
    }
}
