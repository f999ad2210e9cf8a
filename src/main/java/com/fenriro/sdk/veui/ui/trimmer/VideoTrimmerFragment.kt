/*
 * Runs the first trimmer screen. On a fresh start it hands the videos, track and aspect from its
 * arguments to VideoTrimmerViewModel once. After that it mirrors the view model's LiveData into
 * three horizontal lists, a frame strip, a range slider and a total-duration label. Taps on
 * thumbnails, aspects and transitions go to the view model's select methods, and releasing the
 * slider trims the selected video. Next asks the view model to check the videos; on a Success
 * result the host receives the trimmed ranges through ActionCallback and opens the editor.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.GalleryPermissionRequestHandler
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.ui.TrimmerResultObserver
import com.google.android.material.slider.RangeSlider
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

/**
 * The V1 trimmer: the given videos as thumbnails, the frames and trimmed range of the selected
 * one, the aspects and the transition after it. Next hands the trimmed videos to the editor.
 */
class VideoTrimmerFragment : SdkBaseFragment(R.layout.fragment_video_trimmer) {

    /** The host of the trimmer. */
    interface ActionCallback : GalleryPermissionRequestHandler {
        /**
         * Called at the end of onViewCreated, once every observer is attached.
         */
        fun onTrimmerReady()
        fun onTrimmerBack()
        fun onTrimmerOpenEditor(videoRanges: List<VideoRecordRange>, trackData: TrackData?)
    }

    /**
     * Scoped to this fragment, so across a configuration change it keeps the edited videos.
     */
    private val viewModel: VideoTrimmerViewModel by viewModel()
    private val editorConfig: EditorConfig by inject()
    /**
     * This fragment is passed as the parameter the ImageLoader is created with.
     */
    private val imageLoader: ImageLoader by inject { parametersOf(this) }
    /**
     * The qualifier picks the gallery formatter binding among several DurationFormatter bindings.
     */
    private val durationFormatter: DurationFormatter by inject(named("galleryDurationFormatter"))

    /**
     * Resolved on every use, so calls are silently dropped while neither the parent fragment nor
     * the activity implements it.
     */
    private val actionCallback: ActionCallback?
        get() = parentFragment as? ActionCallback ?: activity as? ActionCallback

    private lateinit var rangeSlider: RangeSlider
    private lateinit var framesView: LinearLayout
    private lateinit var durationView: TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only on a fresh start: after a configuration change the view model already holds the
        // trims and transitions, and prepare would clear them.
        if (savedInstanceState == null) {
            val args = requireArguments()
            // A missing range list becomes empty; track and aspect may be null, and a null aspect
            // keeps the view model's default.
            viewModel.prepare(
                args.getParcelable<VideoRangeList>(EXTRA_VIDEO_RANGES)?.data.orEmpty(),
                args.getParcelable(EXTRA_TRACK_DATA),
                args.getParcelable(EXTRA_ASPECT_SETTINGS)
            )
        }
        rangeSlider = view.requireViewById(R.id.trimmerRangeSlider)
        framesView = view.requireViewById(R.id.trimmerFramesView)
        durationView = view.requireViewById(R.id.trimmerDurationView)

        // Each adapter only reports taps to the view model; the checked state returns through the
        // LiveData observed below.
        val thumbsAdapter = ThumbsAdapter(imageLoader, durationFormatter) { viewModel.selectVideo(it) }
        val aspectsAdapter = AspectSettingsAdapter { viewModel.selectAspect(it) }
        val transitionsAdapter = TransitionsAdapter { viewModel.selectTransition(it) }
        view.requireViewById<RecyclerView>(R.id.trimmerThumbsRecyclerView).setup(thumbsAdapter)
        view.requireViewById<RecyclerView>(R.id.trimmerAspectsRecyclerView).setup(aspectsAdapter)
        view.requireViewById<RecyclerView>(R.id.trimmerTransitionsRecyclerView).setup(transitionsAdapter)

        view.requireViewById<View>(R.id.trimmerBackButton).setOneFirePerIntervalClickListener { actionCallback?.onTrimmerBack() }
        view.requireViewById<View>(R.id.trimmerNextButton).setOneFirePerIntervalClickListener { viewModel.onNext() }
        rangeSlider.addOnSliderTouchListener(object : RangeSlider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: RangeSlider) = Unit
            // Trims only when the finger lifts, so the view model receives one trim per drag
            // instead of one per move.
            override fun onStopTrackingTouch(slider: RangeSlider) = trimSelected()
        })

        // Each update of the videos also refreshes the total and resets the slider from the
        // selected video, so a range the view model clamped shows up on the slider.
        viewModel.videosData.observe(viewLifecycleOwner) { videos ->
            thumbsAdapter.submitList(videos)
            durationView.text = durationFormatter.format(viewModel.totalDurationMs)
            // With no selected video, for example an empty list, the slider keeps its last values.
            viewModel.selectedVideo?.let(::showRange)
        }
        viewModel.aspectsData.observe(viewLifecycleOwner) { aspectsAdapter.submitList(it) }
        viewModel.transitionsData.observe(viewLifecycleOwner) { transitionsAdapter.submitList(it) }
        viewModel.framesData.observe(viewLifecycleOwner, ::showFrames)
        viewModel.resultData.observe(
            viewLifecycleOwner,
            object : TrimmerResultObserver(
                requireContext(), editorConfig.minTotalVideoDurationMs, editorConfig.maxTotalVideoDurationMs
            ) {
                // Success hands the trimmed ranges and the track to the host, which opens the
                // editor.
                override fun doOnSuccess(success: VideoTrimmerViewModel.TrimmerResult.Success) {
                    actionCallback?.onTrimmerOpenEditor(success.videoRanges, success.trackData)
                }

                override fun doOnFailure(failure: Failure) {
                    // A failure without a message shows nothing.
                    failure.message?.let { view.showSnackbar(it) }
                }
            }
        )
        actionCallback?.onTrimmerReady()
    }

    /** Adds videos picked in the gallery after the ones shown. */
    fun addFromGallery(videoRanges: List<VideoRecordRange>) = viewModel.addVideos(videoRanges)

    /** Drops the slideshows made for the last gallery import. */
    fun clearLastCreatedSlideshows() = viewModel.clearLastCreatedSlideshows()

    /** Trims the selected video to the slider's range. */
    fun trimSelected() {
        // The first value is the start and the second the end, both in ms of the source, because
        // showRange sets the bounds to 0..durationMs; toLong drops fractions, so 1500.7 becomes
        // 1500.
        val values = rangeSlider.values
        // The view model may clamp the range, and the clamped result comes back through videosData
        // into showRange.
        viewModel.trim(values[0].toLong(), values[1].toLong())
    }

    private fun showRange(video: VideoRecordRange) {
        // For a zero-length video the upper bound is raised to 1, so the slider's upper bound
        // stays above its lower bound of 0.
        val duration = video.durationMs.toFloat().coerceAtLeast(1f)
        // Bounds are set before values so the new values fall inside them.
        rangeSlider.valueFrom = 0f
        rangeSlider.valueTo = duration
        // Values are clamped to the bounds; for example, playToMs 12000 on a 10000 ms video
        // becomes 10000.
        rangeSlider.values = listOf(
            video.playFromMs.toFloat().coerceIn(0f, duration),
            video.playToMs.toFloat().coerceIn(0f, duration)
        )
    }

    private fun showFrames(frames: List<Bitmap>) {
        // Old frames are removed first, so the strip shows only the latest list.
        framesView.removeAllViews()
        frames.forEach { frame ->
            framesView.addView(ImageView(requireContext()).apply {
                setImageBitmap(frame)
                // Zero width with weight 1 splits the strip evenly, so each of n frames takes 1/n
                // of the width.
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                scaleType = ImageView.ScaleType.CENTER_CROP
            })
        }
    }

    /**
     * All three lists scroll horizontally, left to right.
     */
    private fun RecyclerView.setup(adapter: RecyclerView.Adapter<*>) {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        this.adapter = adapter
    }

    companion object {
        private const val EXTRA_VIDEO_RANGES = "EXTRA_VIDEO_RANGES"
        private const val EXTRA_TRACK_DATA = "EXTRA_TRACK_DATA"
        private const val EXTRA_RESTORED = "EXTRA_RESTORED"
        private const val EXTRA_ASPECT_SETTINGS = "EXTRA_ASPECT_SETTINGS"
        private const val EXTRA_ENABLE_RECORDING_WITHOUT_MASK = "EXTRA_ENABLE_RECORDING_WITHOUT_MASK"

        /**
         * Everything goes into the arguments so it survives recreation of the fragment;
         * onViewCreated reads the video ranges, track data and aspect settings.
         */
        fun newInstance(
            videoRanges: VideoRangeList,
            trackData: TrackData?,
            restored: Boolean,
            aspectSettings: AspectSettings?,
            enableRecordingWithoutMask: Boolean,
        ) = VideoTrimmerFragment().apply {
            arguments = bundleOf(
                EXTRA_VIDEO_RANGES to videoRanges,
                EXTRA_TRACK_DATA to trackData,
                EXTRA_RESTORED to restored,
                EXTRA_ASPECT_SETTINGS to aspectSettings,
                EXTRA_ENABLE_RECORDING_WITHOUT_MASK to enableRecordingWithoutMask,
            )
        }
    }
}
