/*
 * Lets the user set one volume value, for either the video or an audio track, and reports each
 * change to an EditVolumeCallback host found in onAttach. newInstance packs the max height, the
 * video flag and the volume params into arguments, and the lazy fields read them back. Seekbar
 * moves are reported live. Done calls onVolumeApply, while both the Cancel button and onCancel
 * hand the original volume back through onVolumeDiscard.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import androidx.core.os.bundleOf
import androidx.core.view.updateLayoutParams
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getSystemStatusBarHeight
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.EditVolumeV2BottomSheetBinding
import com.fenriro.sdk.veui.ui.music.EditVolumeCallback

/**
 * Bottom sheet for changing the volume of a video or an audio track.
 */
class EditVolumeV2BottomSheet : BaseEditorV2BottomSheet(R.layout.edit_volume_v2_bottom_sheet) {

    private val binding by viewBinding(EditVolumeV2BottomSheetBinding::bind)

    private var callback: EditVolumeCallback? = null

    /**
     * Defaults to true, so a bundle without the flag is treated as the video case.
     */
    private val isVideo: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getBoolean(EDIT_VIDEO_VOLUME, true)
    }
    private val volumeParams by lazy(LazyThreadSafetyMode.NONE) {
        // requireArguments throws when no arguments are set, and requireNotNull throws when the
        // params are missing, so a sheet built without newInstance fails at its first use in
        // onViewCreated.
        requireNotNull(requireArguments().getParcelable<AdvancedAudioVolumeParams>(EXTRA_VOLUME_PARAMS))
    }

    private val seekbarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        // The listener is attached before initViews sets the progress, so that set also lands here
        // when it changes the value. With originalVolume 70, the callback gets
        // onEditVolumeChangeInProgress(false) and then onVolumeChanged(70, isVideo).
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            updateValue(progress)
            callback?.onEditVolumeChangeInProgress(fromUser)
            callback?.onVolumeChanged(progress, isVideo)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is checked before the context. A null context matches the second
        // branch and yields a null callback, and any other context logs an error and leaves the
        // callback null.
        callback = when {
            parentFragment is EditVolumeCallback -> parentFragment as EditVolumeCallback?
            this.context == null || this.context is EditVolumeCallback -> this.context as EditVolumeCallback?
            else -> {
                if (this.context == null) {
                    SdkLogger.error(this::class.java.simpleName, "Fragment not attached to host")
                } else {
                    SdkLogger.error(this::class.java.simpleName, "Can not get EditVolumeCallback callback")
                }
                null
            }
        }
    }

    override fun onCancel() {
        callback?.onVolumeDiscard(volumeParams.originalVolume, isVideo)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SdkLogger.debug(TAG, "Open with params = $volumeParams")
        initViews()
        // Sets the label directly because the seekbar only reports progress that differs from its
        // current value, for example an originalVolume equal to its starting progress.
        updateValue(volumeParams.originalVolume)
    }

    private fun initViews() {
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        with(binding) {
            backgroundView.updateLayoutParams {
                height = maxHeight
            }
            backgroundView.setMotionEventListener { motionEvent ->
                val eventY = motionEvent.y + getSystemStatusBarHeight()
                motionEvent.setLocation(motionEvent.x, eventY)
                requireActivity().dispatchTouchEvent(motionEvent)
                dispatchEventConsumer(motionEvent)
            }
            with(bottomActionsView) {
                titleView.text = getString(R.string.edit_volume_volume)
                doneView.setOnClickListener {
                    callback?.onVolumeApply()
                    close(animate = false)
                }
                cancelView.setOnClickListener {
                    callback?.onVolumeDiscard(volumeParams.originalVolume, isVideo)
                    close(animate = true)
                }
            }
            editVolumeTypeView.text = getString(if (isVideo) R.string.edit_volume_video else R.string.edit_volume_audio)
            // Consuming every touch keeps touches on the container from reaching the views beneath
            // it.
            containerView.setOnTouchListener { _, _ -> true }
            volumeSeekbar.setOnSeekBarChangeListener(seekbarChangeListener)
            volumeSeekbar.progress = volumeParams.originalVolume
            // When the original volume is not available, the seekbar is disabled but the label
            // still shows originalVolume.
            volumeSeekbar.isEnabled = volumeParams.originalAvailable
        }
    }

    private fun updateValue(value: Int) {
        SdkLogger.debug(TAG, "Update value = $value")
        binding.volumeValueTV.text = value.toString()
    }

    override fun logTag(): String = TAG

    companion object {
        const val TAG = "EditVolumeV2"

        private const val EDIT_VIDEO_VOLUME = "EDIT_VIDEO_VOLUME"
        private const val EXTRA_VOLUME_PARAMS = "EXTRA_VOLUME_PARAMS"

        @JvmStatic
        fun newInstance(
            maxHeight: Int,
            isVideo: Boolean,
            volumeParams: AdvancedAudioVolumeParams
        ): EditVolumeV2BottomSheet {
            return EditVolumeV2BottomSheet().apply {
                arguments = bundleOf(
                    "MAX_HEIGHT" to maxHeight,
                    EDIT_VIDEO_VOLUME to isVideo,
                    EXTRA_VOLUME_PARAMS to volumeParams
                )
            }
        }
    }
}
