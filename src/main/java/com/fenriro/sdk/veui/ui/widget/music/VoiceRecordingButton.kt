/*
 * Reports taps to a Callback and leaves the recording state to its owner: the flag flips only
 * through play, so the owner must call play(true) or play(false) once recording really starts or
 * stops. While the flag is set, one ValueAnimator shrinks and grows the icon; cancelling it puts
 * the scale back to 1.
 */
package com.fenriro.sdk.veui.ui.widget.music

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.fenriro.sdk.core.data.AnimationProvider
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewVoiceRecordingButtonBinding

/**
 * The record button of the voice-over: a tap starts recording, the next tap stops it. While it
 * records, its icon shows so and pulses.
 */
class VoiceRecordingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    interface Callback {
        fun onStartVoiceRecording()
        fun onStopVoiceRecording()
    }

    private val binding = ViewVoiceRecordingButtonBinding.inflate(LayoutInflater.from(context), this)
    private var callback: Callback? = null
    private var recording = false
    private var timerAnimationProvider: AnimationProvider? = null
    private var timerAnimator: ValueAnimator? = null

    init {
        setOnClickListener {
            // Until play changes the flag, repeated taps repeat the same request.
            if (recording) callback?.onStopVoiceRecording() else callback?.onStartVoiceRecording()
        }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun setTimerAnimationProvider(provider: AnimationProvider) {
        timerAnimationProvider = provider
    }

    /** Shows whether a voice-over is being recorded. */
    fun play(isRecording: Boolean) {
        recording = isRecording
        binding.voiceRecordingIcon.setImageResource(
            if (isRecording) R.drawable.ic_voice_record_recording else R.drawable.ic_voice_record_button
        )
        if (isRecording) startTimerAnimation() else cancelTimerAnimation()
    }

    fun cancelTimerAnimation() {
        timerAnimator?.cancel()
        timerAnimator = null
        // A cancelled animator leaves the icon at the last value it set, for example 0.9, so the
        // scale is reset here.
        binding.voiceRecordingIcon.scaleX = 1f
        binding.voiceRecordingIcon.scaleY = 1f
    }

    fun cleanState() = play(false)

    private fun startTimerAnimation() {
        // A second play(true) would otherwise leave two animators writing the same scale.
        cancelTimerAnimation()
        timerAnimator = ValueAnimator.ofFloat(1f, 0.85f).apply {
            duration = PULSE_MS
            repeatCount = ValueAnimator.INFINITE
            // REVERSE runs 1 to 0.85 in 500 ms and then back, so one full pulse takes 1 s.
            repeatMode = ValueAnimator.REVERSE
            addUpdateListener {
                binding.voiceRecordingIcon.scaleX = it.animatedValue as Float
                binding.voiceRecordingIcon.scaleY = it.animatedValue as Float
            }
            start()
        }
    }

    private companion object {
        const val PULSE_MS = 500L
    }
}
