package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import androidx.core.view.updateLayoutParams
import androidx.core.widget.TextViewCompat
import com.fenriro.sdk.core.effects.CheckableEffect
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.databinding.ViewCheckableEffectBinding

/**
 * An effect preview with its title below. A checked effect shows the border of its preview, is
 * drawn a little bigger and has its title in the active appearance.
 */
class CheckableEffectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val binding = ViewCheckableEffectBinding.inflate(LayoutInflater.from(context), this)

    @StyleRes
    private val activeAppearance: Int

    @StyleRes
    private val normalAppearance: Int

    private val scaleChecked: Float
    private val scaleUnchecked: Float

    private var isChecked = false

    val imageView: BorderedImageView
        get() = binding.effectImageView

    val downloadButton: View
        get() = binding.effectDownloadBtn

    val progressView: View
        get() = binding.downloadingAnimationView

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val array = context.obtainStyledAttributes(attrs, R.styleable.CheckableEffectView, defStyleAttr, 0)
        activeAppearance = array.getResourceId(
            R.styleable.CheckableEffectView_active_appearance, R.style.TextEffectItemActive
        )
        normalAppearance = array.getResourceId(
            R.styleable.CheckableEffectView_normal_appearance, R.style.TextEffectItemNormal
        )
        scaleChecked = array.getFloat(R.styleable.CheckableEffectView_scale_checked, DEFAULT_SCALE_CHECKED)
        scaleUnchecked = array.getFloat(R.styleable.CheckableEffectView_scale_unchecked, DEFAULT_SCALE_UNCHECKED)
        array.getDrawable(R.styleable.CheckableEffectView_border_drawable)?.let {
            binding.effectImageView.borderDrawable = it
        }
        binding.effectImageView.cornerRadius =
            array.getDimension(R.styleable.CheckableEffectView_corner_radius, 0F)
        array.getDrawable(R.styleable.CheckableEffectView_download_icon)?.let {
            binding.effectDownloadBtn.setImageDrawable(it)
        }
        val iconSize = array.getDimensionPixelSize(R.styleable.CheckableEffectView_iconSize, 0)
        if (iconSize > 0) {
            binding.effectImageView.updateLayoutParams {
                width = iconSize
                height = iconSize
            }
        }
        val labelMargin = array.getDimensionPixelSize(R.styleable.CheckableEffectView_label_margin, -1)
        if (labelMargin >= 0) {
            binding.effectTitleView.updateLayoutParams<MarginLayoutParams> { topMargin = labelMargin }
        }
        array.recycle()
        TextViewCompat.setTextAppearance(binding.effectTitleView, normalAppearance)
    }

    fun setEffect(checkableEffect: CheckableEffect) {
        setContent(checkableEffect.effect.title, checkableEffect.checked)
    }

    fun setContent(title: String, checked: Boolean) {
        binding.effectTitleView.text = title
        isChecked = checked
        binding.effectImageView.isSelected = checked
        TextViewCompat.setTextAppearance(
            binding.effectTitleView,
            if (checked) activeAppearance else normalAppearance
        )
    }

    /**
     * Scales the preview to the size of its checked state.
     */
    fun animateScale() {
        val scale = if (isChecked) scaleChecked else scaleUnchecked
        binding.effectImageView.animate()
            .scaleX(scale)
            .scaleY(scale)
            .setDuration(SCALE_DURATION_MS)
            .start()
    }

    companion object {
        private const val DEFAULT_SCALE_CHECKED = 1.1F
        private const val DEFAULT_SCALE_UNCHECKED = 1F
        private const val SCALE_DURATION_MS = 150L
    }
}
