/*
 * Shows the automatic-cut screen. It passes the video ranges from its arguments to a shared view
 * model and redraws the layout for each screen state the view model emits: Loading, Error,
 * Presenting or Restoring. While loading, it runs a looping thumbnail animation and shows
 * processing progress through a separate collector job. When presenting, it fills the theme list
 * and may start playback. The fragment forwards lifecycle calls to the view model, handing over
 * the preview surface holder in onViewCreated and taking it back in onDestroyView. The animator
 * set and the progress job are shared state that is cleared when loading ends and when the view is
 * destroyed.
 */
package com.fenriro.sdk.veui.ui.autocut

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ext.stopIfRunning
import com.fenriro.sdk.core.ui.ext.addSystemWindowMargins
import com.fenriro.sdk.core.ui.ext.doOnApplyWindowInsets
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentAutocutBinding
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.ui.PlayState
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

/**
 * Implements AutoCutProgressDialog.Callback so that the progress dialog shown from observeEvents
 * can cancel downloading or navigate back through this fragment.
 */
class AutoCutFragment : Fragment(R.layout.fragment_autocut),
    AutoCutProgressDialog.Callback {

    /**
     * Host contract used by the Done button only when the screen was not opened from the editor;
     * it receives the video list the view model currently holds.
     */
    interface OnActionCallback {
        fun onAutoCutOpenEditor(videoRanges: List<VideoRecordRange>)
    }

    /**
     * sharedViewModel takes the instance from the host activity's scope, so the same view model
     * outlives this fragment's view and is shared with other fragments of that activity.
     */
    internal val viewModel: AutoCutViewModel by sharedViewModel()
    /**
     * Lazy, so the adapter is created on first access in setupViews; a theme click goes straight
     * to viewModel.applyTheme.
     */
    internal val themesAdapter: AutoCutThemeAdapter by lazy { AutoCutThemeAdapter(viewModel::applyTheme, imageLoader) }

    /**
     * The fragment itself is passed as the injection parameter for this ImageLoader.
     */
    private val imageLoader by inject<ImageLoader> { parametersOf(this) }

    private val binding by viewBinding(FragmentAutocutBinding::bind)
    /**
     * Decides two things: what Done does, and whether the warning subtitle is hidden on
     * Presenting.
     */
    private var isOpenedFromEditor: Boolean = false
    /**
     * Resolved in onAttach and cleared in onDetach; it stays null when neither the parent fragment
     * nor the host context implements the interface, and then Done does nothing in the non-editor
     * path.
     */
    private var actionCallback: OnActionCallback? = null
    /**
     * Handle of the coroutine that writes progress text; it is set on Loading and cancelled by
     * cancelAnimatedProgress.
     */
    private var processingProgressJob : Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to false when there are no arguments or the key is absent.
        isOpenedFromEditor = arguments?.getBoolean(ARG_OPEN_FROM_EDITOR, false) ?: false
        // requireArguments throws when no bundle was set, and a missing video list throws
        // IllegalArgumentException; init runs on every onCreate, including after recreation.
        viewModel.init((requireArguments().getParcelable<VideoRangeList>(ARG_VIDEO_LIST) ?: throw IllegalArgumentException("'parcelable' data must be set!")).data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is checked before the host context, so a parent implementing the
        // interface wins over the activity.
        actionCallback = when {
            parentFragment is OnActionCallback -> parentFragment as OnActionCallback
            this.context is OnActionCallback -> this.context as OnActionCallback
            else -> {
                // The two log messages tell apart having no host at all and having a host that
                // lacks the interface.
                if (this.context == null) SdkLogger.error(javaClass.simpleName, "Fragment not attached to host")
                else SdkLogger.error(javaClass.simpleName, "Can not get ${OnActionCallback::class.java.simpleName} callback")
                null
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applySystemInsets(view)
        // The surface holder goes to the view model before the state observers start;
        // releaseResources in onDestroyView hands back the same holder.
        viewModel.prepare(binding.autocutVideoPreview.holder)

        setupViews()
        handleScreenState()
        observeEvents()
    }

    override fun onStart() {
        super.onStart()
        viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }

    override fun onDetach() {
        super.onDetach()
        actionCallback = null
    }

    /**
     * The progress job and the animator both touch views of this binding, so they are stopped here
     * together with the surface release.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        cancelAnimatedProgress()
        viewModel.releaseResources(binding.autocutVideoPreview.holder)
        animatorSet?.stopIfRunning()
        animatorSet = null
    }

    private fun applySystemInsets(view: View) {
        view.doOnApplyWindowInsets { insets ->
            binding.autocutVideoPreview.addSystemWindowMargins(insets)
        }
    }

    private fun setupViews() {
        // Back and Cancel both go through the activity's back dispatcher, so any registered back
        // callbacks also apply to them.
        binding.autocutBackView.setOneFirePerIntervalClickListener { activity?.onBackPressedDispatcher?.onBackPressed() }
        binding.autocutCancelButton.setOneFirePerIntervalClickListener { activity?.onBackPressedDispatcher?.onBackPressed() }
        binding.autocutPlayButton.setOneFirePerIntervalClickListener { viewModel.togglePlay() }
        // The theme is saved before either navigation path, and the flag tells the view model
        // which path follows.
        binding.autocutDoneButton.setOneFirePerIntervalClickListener {
            viewModel.saveTheme(isOpenedFromEditor)
            if (isOpenedFromEditor) {
                activity?.onBackPressedDispatcher?.onBackPressed()
            } else {
                // Hands the view model's current video list to the host, which opens the editor.
                actionCallback?.onAutoCutOpenEditor(viewModel.videos.value as List<VideoRecordRange>)
            }
        }
        binding.autocutThemesRecyclerView.also {
            it.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            it.adapter = themesAdapter
        }
    }

    /**
     * Shared by the Loading and Error branches, animateImageView and onDestroyView; it is null
     * whenever no loading animation is kept.
     */
    internal var animatorSet: AnimatorSet? = null
    private fun handleScreenState() {
        viewModel.playStateData.observe(viewLifecycleOwner) {
            // Any play state other than PAUSED shows the pause icon.
            invalidatePlayState(it != PlayState.PAUSED)
        }
        // Runs in the view lifecycle scope, so collection stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            // A value of -1 means no timing is in progress; for example, Loading at 1000 ms
            // followed by Presenting at 4500 ms logs 3500.
            var startExecutionTime = -1L
            viewModel.screenState.collect { state ->
                SdkLogger.debug(TAG, "Received screen state = $state")

                when (state) {
                    AutoCutState.Loading -> {
                        // Repeated Loading emissions keep the first start time, so the logged time
                        // covers the whole run.
                        if (startExecutionTime == -1L) {
                            startExecutionTime = SystemClock.elapsedRealtime()
                        }
                        binding.autoCutErrorGroup.visibility = View.GONE
                        binding.presentingGroup.visibility = View.GONE
                        binding.autocutLoadingGroup.visibility = View.VISIBLE
                        binding.autocutLoadingBackground.visibility = View.VISIBLE
                        binding.autocutBackView.visibility = View.VISIBLE
                        // Each Loading emission restarts the thumbnail animation and starts
                        // collecting progress text.
                        animateImageView()
                        observeProcessingProgress()
                    }

                    AutoCutState.Error -> {
                        // An error resets the timer without logging a processing time.
                        startExecutionTime = -1L
                        animatorSet?.stopIfRunning()
                        animatorSet = null

                        binding.autocutLoadingGroup.visibility = View.GONE
                        binding.presentingGroup.visibility = View.GONE
                        binding.autocutLoadingBackground.visibility = View.VISIBLE
                        binding.autoCutErrorGroup.visibility = View.VISIBLE
                        binding.autocutBackView.visibility = View.VISIBLE
                        // The retry listener is set again on every Error emission and restarts
                        // processing through the view model.
                        binding.autocutErrorButton.setOneFirePerIntervalClickListener {
                            viewModel.restart()
                        }

                        cancelAnimatedProgress()
                    }

                    is AutoCutState.Presenting -> {
                        // Logs only when a Loading state came before this one.
                        if (startExecutionTime > -1) {
                            val p = SystemClock.elapsedRealtime() - startExecutionTime
                            startExecutionTime = -1L
                            SdkLogger.debug(TAG, "=== PROCESSING TIME = $p")
                        }
                        binding.autocutLoadingBackground.visibility = View.GONE
                        binding.autocutLoadingGroup.visibility = View.GONE
                        binding.autoCutErrorGroup.visibility = View.GONE
                        binding.autocutBackView.visibility = View.GONE
                        binding.presentingGroup.visibility = View.VISIBLE
                        // When opened from the editor, the subtitle keeps the visibility it
                        // already has.
                        if (!isOpenedFromEditor) {
                            binding.autocutWarningSubtitle.visibility = View.GONE
                        }

                        themesAdapter.submitList(state.themes)
                        // Playback starts only when the fragment is resumed, so a Presenting state
                        // that arrives while the fragment is merely started does not start the
                        // video.
                        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                            viewModel.play(true)
                        }

                        cancelAnimatedProgress()
                    }

                    is AutoCutState.Restoring -> {
                        // Restoring draws the same layout as Presenting but neither hides the
                        // warning subtitle nor starts playback.
                        if (startExecutionTime > -1) {
                            val p = SystemClock.elapsedRealtime() - startExecutionTime
                            startExecutionTime = -1L
                            SdkLogger.debug(TAG, "=== PROCESSING TIME = $p")
                        }
                        binding.autocutLoadingBackground.visibility = View.GONE
                        binding.autocutLoadingGroup.visibility = View.GONE
                        binding.autoCutErrorGroup.visibility = View.GONE
                        binding.autocutBackView.visibility = View.GONE
                        binding.presentingGroup.visibility = View.VISIBLE

                        themesAdapter.submitList(state.themes)

                        cancelAnimatedProgress()
                    }
                }
            }
        }
    }

    /**
     * Called from every state other than Loading and from onDestroyView; the job is nulled so a
     * later Loading stores a fresh handle.
     */
    internal fun cancelAnimatedProgress() {
        SdkLogger.debug(TAG, "Fragment: Cancel animated progress")
        processingProgressJob?.cancel()
        processingProgressJob = null
    }

    /**
     * Builds four infinite animations on the preview thumbnail that play together; any previous
     * set is stopped first.
     */
    internal fun animateImageView() {
        animatorSet?.stopIfRunning()
        animatorSet = AnimatorSet()

        imageLoader.loadThumbnail(binding.imagePreview, viewModel.firstVideoUri)

        val animatorRotation =
            ObjectAnimator.ofFloat(binding.imagePreview, View.ROTATION, 0f, 360f).apply {
                // One full turn takes 1300 ms, twice the 650 ms pass of the scale and alpha
                // animations, so each turn covers one shrink and one grow.
                duration = 650 * 2L
                interpolator = LinearInterpolator()
                repeatMode = ValueAnimator.RESTART
                repeatCount = ValueAnimator.INFINITE
            }
        val animatorScaleX =
            ObjectAnimator.ofFloat(binding.imagePreview, View.SCALE_X, 1f, 0.4f).apply {
                duration = 650L
                interpolator = LinearInterpolator()
                repeatMode = ValueAnimator.REVERSE
                repeatCount = ValueAnimator.INFINITE
            }
        val animatorScaleY =
            ObjectAnimator.ofFloat(binding.imagePreview, View.SCALE_Y, 1f, 0.4f).apply {
                duration = 650L
                interpolator = LinearInterpolator()
                repeatMode = ValueAnimator.REVERSE
                repeatCount = ValueAnimator.INFINITE
            }
        val secondUri = viewModel.secondVideoUri
        // Without a second video, the thumbnail stays on the first one.
        secondUri?.let {
            // Swap the preview between the first and second video on every other repeat
            animatorScaleY.addListener(object : Animator.AnimatorListener {
                private var i = 0
                private var isInitialImage = true
                // Repeats fire at the end of each 650 ms pass, and only even counts swap the
                // image: i=0 at 650 ms shows the second video, i=1 at 1300 ms does nothing, and
                // i=2 at 1950 ms shows the first. Every swap therefore lands at the smallest
                // scale, when alpha has reached 0.
                override fun onAnimationRepeat(animation: Animator) {
                    if (i % 2 == 0) {
                        if (isInitialImage) {
                            imageLoader.loadThumbnail(binding.imagePreview, secondUri)
                            isInitialImage = false
                        } else {
                            imageLoader.loadThumbnail(binding.imagePreview, viewModel.firstVideoUri)
                            isInitialImage = true
                        }
                    }
                    i++
                }

                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
            })
        }
        val animatorAlpha =
            ObjectAnimator.ofFloat(binding.imagePreview, View.ALPHA, 1f, 0f).apply {
                duration = 650L
                // Accelerating makes the fade fastest near the end of each pass, so the image is
                // fully transparent only briefly around each swap point.
                interpolator = AccelerateInterpolator()
                repeatMode = ValueAnimator.REVERSE
                repeatCount = ValueAnimator.INFINITE
            }

        animatorSet?.playTogether(
            animatorRotation,
            animatorScaleX,
            animatorScaleY,
            animatorAlpha
        )

        animatorSet?.start()
    }

    internal fun observeProcessingProgress() {
        // Each call replaces the stored handle with the new collector.
        processingProgressJob = viewLifecycleOwner.lifecycleScope.launch {
            viewModel.progressState.collect {
                // Each progress value is formatted into the processing string resource.
                binding.processingTextView.text = getString(R.string.autocut_processing_progress, it)
            }
        }
    }

    private fun observeEvents() {
        // Only a non-null contentIfNotHandled opens the dialog.
        viewModel.showLoadingDialog.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.let {
                // showNow adds the dialog at once to the child fragment manager under a fixed tag;
                // the dialog reports back through onLoadingCancel and onBackClicked.
                AutoCutProgressDialog.newInstance(isOpenedFromEditor)
                    .showNow(childFragmentManager, "AutoCutProgressDialog")
            }
        }

        viewModel.showTryAgainDialog.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.let {
                // The positive action retries the theme, and the other two handlers are empty.
                viewModel.confirmationDialogProvider.show(
                    WeakReference(context),
                    childFragmentManager,
                    EditorAlertType.TRY_AGAIN_AUTO_CUT,
                    false,
                    { viewModel.retryTheme() },
                    {},
                    {}
                )
            }
        }

        viewModel.scrollAutoCutThemePosition.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.let {
                // Scrolls the theme list to the position the view model sends.
                binding.autocutThemesRecyclerView.scrollToPosition(it)
            }
        }
    }

    /**
     * Sent by the progress dialog; cancels the download in the view model.
     */
    override fun onLoadingCancel() {
        viewModel.cancelDownloading()
    }

    override fun onBackClicked() {
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    private fun invalidatePlayState(play: Boolean) {
        if (play) {
            binding.autocutPlayButton.setImageResource(R.drawable.ic_player_action_pause)
        } else {
            binding.autocutPlayButton.setImageResource(R.drawable.ic_player_action_play)
        }
    }

    companion object {
        const val TAG = "AutoCut"
        private const val ARG_VIDEO_LIST = "videoList"
        private const val ARG_OPEN_FROM_EDITOR = "isOpenFromEditor"

        /**
         * The bundle keys match those read in onCreate; the video list is required there, while
         * the editor flag falls back to false.
         */
        fun newInstance(
            videos: VideoRangeList,
            isOpenFromEditor: Boolean
        ) = AutoCutFragment().apply {
            arguments = bundleOf(
                ARG_VIDEO_LIST to videos,
                ARG_OPEN_FROM_EDITOR to isOpenFromEditor
            )
        }
    }
}
