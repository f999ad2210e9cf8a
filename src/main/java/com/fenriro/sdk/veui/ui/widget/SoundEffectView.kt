package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.sdk.core.ui.ext.addLeftDrawable
import com.fenriro.sdk.veui.R

/**
 * A music or voice effect on the timeline: its name with an icon over the sound wave of the part
 * of the source that it plays (from startOnSourceMs for effectDurationMs of sourceDurationMs).
 */
internal class SoundEffectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val description = AppCompatTextView(context).apply {
        gravity = Gravity.CENTER_VERTICAL
        maxLines = 1
    }
    private val wavePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(120, 255, 255, 255) }
    private var amplitudes: List<Float> = emptyList()

    /** The width of one bar of the wave, in pixels. */
    val blockWidth: Int = resources.getDimensionPixelSize(R.dimen.timeline_sound_block_width)

    /** How long one bar of the wave lasts: blockWidth at the timeline's scale. */
    var blockDurationMs: Float = 0f

    init {
        setWillNotDraw(false)
        addView(description, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    fun setDescriptionText(text: String, iconId: Int) {
        description.text = text
        description.addLeftDrawable(iconId, resources.getDimensionPixelSize(R.dimen.timeline_effect_view_padding))
    }

    /**
     * Keeps the amplitudes of the played part: the source's amplitudes are spread evenly over its
     * duration.
     */
    fun setSoundData(
        waveData: SoundRawData?,
        sourceDurationMs: Long,
        effectDurationMs: Long,
        startOnSourceMs: Long,
        name: String,
    ) {
        description.text = name
        val all = waveData?.amplitudes.orEmpty()
        amplitudes = if (all.isEmpty() || sourceDurationMs <= 0) {
            emptyList()
        } else {
            val from = (all.size * startOnSourceMs / sourceDurationMs).toInt().coerceIn(0, all.size)
            val to = (all.size * (startOnSourceMs + effectDurationMs) / sourceDurationMs).toInt().coerceIn(from, all.size)
            all.subList(from, to)
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (amplitudes.isEmpty() || width == 0) return
        val bars = (width / blockWidth).coerceAtLeast(1)
        for (bar in 0 until bars) {
            val amplitude = amplitudes[bar * amplitudes.size / bars].coerceIn(0f, 1f)
            val barHeight = height * amplitude
            val left = (bar * blockWidth).toFloat()
            canvas.drawRect(left, (height - barHeight) / 2, left + blockWidth * 0.6f, (height + barHeight) / 2, wavePaint)
        }
    }
}
