/*
 * Shows the cutting of one track in a bottom sheet. TrackCutViewModel holds the start and drives
 * the player, and the sheet only wires views to it. The arguments come in through newInstance as
 * one parcelable bundle entry and are read lazily on first use. The view model is given them
 * before any observer or listener is set. While the wave scrolls, playback pauses. A settled
 * selection moves the start and replays only when the user made it. Any dismissal pauses the
 * player and tells a parent that implements DismissListener.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.widget.TrackCutView
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Cuts the chosen track to the video before it is handed back: the track's wave scrolls under a
 * frame as long as the video, the apply button hands the framed part to the parent's
 * [OnMusicTrackHandler].
 */
internal class TrackCutBottomSheet : BottomSheetDialogFragment() {

    /** Told when the sheet closes, whether a part was chosen or not. */
    interface DismissListener {
        fun onTrackCutDismiss()
    }

    private val viewModel by viewModel<TrackCutViewModel>()

    private val args: TrackCutArgs by lazy {
        // Throws on first access when the arguments lack the entry that newInstance puts in under
        // ARG_TRACK_CUT.
        requireArguments().getParcelable<TrackCutArgs>(ARG_TRACK_CUT) ?: throw IllegalArgumentException("'args' must be set!")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_track_cut_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs first because setStart, which the listener below reaches, reads the arguments that
        // init stores to clamp the start.
        viewModel.init(args)
        view.requireViewById<TextView>(R.id.trackTitle).text = args.track.title
        view.requireViewById<ImageView>(R.id.trackCover).setImageResource(args.defaultCoverRes)
        val startView = view.requireViewById<TextView>(R.id.timeStart)
        viewModel.startTextData.observe(viewLifecycleOwner) { startView.text = it }
        view.requireViewById<TrackCutView>(R.id.trackCutView).apply {
            setDurations(args.track.durationMs, args.videoDurationMs)
            args.soundRawData?.let { setSoundWave(it.amplitudes) }
            setTimeChangeListener(object : TrackCutView.OnTimeChangeListener {
                override fun onTimelineScrolled(timeMs: Long) = viewModel.stop()

                override fun onTimeSelected(positionMs: Long, rangeMs: Long, fromUser: Boolean) {
                    viewModel.setStart(positionMs)
                    // A selection not made by the user moves the start without restarting
                    // playback.
                    if (fromUser) viewModel.play()
                }
            })
            scrollToPosition(args.fromPositionMs)
        }
        view.requireViewById<View>(R.id.trackCutClose).setOneFirePerIntervalClickListener { dismiss() }
        view.requireViewById<View>(R.id.trackCutApply).setOneFirePerIntervalClickListener {
            viewModel.stop()
            (parentFragment as? OnMusicTrackHandler)?.handleMusicTrack(viewModel.cut())
            dismiss()
        }
        viewModel.play()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Stopping here as well covers closing by the close button, back or a swipe, where the
        // apply path's own stop does not run.
        viewModel.stop()
        (parentFragment as? DismissListener)?.onTrackCutDismiss()
    }

    companion object {
        private const val ARG_TRACK_CUT = "EXTRA_TRACK_CUT_ARGS"

        fun newInstance(args: TrackCutArgs) = TrackCutBottomSheet().apply {
            arguments = bundleOf(ARG_TRACK_CUT to args)
        }
    }
}
