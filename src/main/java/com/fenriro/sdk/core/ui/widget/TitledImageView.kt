/*
 * A compound LinearLayout that lays out an image and a text container, styled from XML attributes,
 * with an optional description and subtitle. The init block reads the attributes, sizes the image
 * and applies the description position, which sets the orientation and child order. Only after
 * that does it set the description and subtitle, because their visibility depends on the stored
 * position. Icons stored by initStateIcons are swapped in by setActive and disable, and each
 * missing icon logs a warning instead of failing.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.databinding.ViewControlBinding

class TitledImageView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attr, defStyle) {

    /**
     * This must stay declared above the init block, since property initializers run in order and
     * init uses binding. The two-argument inflate attaches the inflated views directly to this
     * layout, so reverseChildren can reorder them as direct children.
     */
    val binding = ViewControlBinding.inflate(LayoutInflater.from(context), this)

    /**
     * When true, the permanent content description set in init is kept and setContentDescription
     * ignores its calls.
     */
    private var usePermanentIcon: Boolean = false
    /**
     * Stays NONE until init calls setDescriptionPosition, and setDescription and setSubtitle read
     * it to decide visibility.
     */
    private var descriptionPosition: DescriptionPosition = DescriptionPosition.NONE

    /**
     * These resource ids stay null until initStateIcons runs, and the disabled icon may stay null
     * even after that.
     */
    private var nonActiveStateIcon: Int? = null
    private var activeStateIcon: Int? = null
    private var disabledStateIcon: Int? = null

    var subtitleAvailable: Boolean = false

    init {
        orientation = VERTICAL

        val array = context.obtainStyledAttributes(attr, R.styleable.TitledImageView)

        usePermanentIcon = array.getBoolean(R.styleable.TitledImageView_alwaysPermanentIcon, false)
        val icon = array.getDrawable(R.styleable.TitledImageView_permanentIcon)
        // A missing attribute yields 0, so the image gets zero width or height unless the layout
        // sets these attributes.
        val iconW = array.getDimensionPixelOffset(R.styleable.TitledImageView_iconWidth, 0)
        val iconH = array.getDimensionPixelOffset(R.styleable.TitledImageView_iconHeight, 0)

        // The params are changed in place and then assigned back so the image view takes the new
        // size.
        with(binding.titledImageImage.layoutParams) {
            width = iconW
            height = iconH
            binding.titledImageImage.layoutParams = this
        }

        icon?.let { binding.titledImageImage.setImageDrawable(icon) }

        binding.titledImageImage.setPermanentState(usePermanentIcon)

        if (usePermanentIcon) {
            contentDescription = context.getString(R.string.titled_image_icon_cd_permanent)
        }

        // description
        val descriptionMarginEnd = array.getDimensionPixelSize(
            R.styleable.TitledImageView_descriptionMarginEnd, 0
        )
        val descriptionMarginStart = array.getDimensionPixelSize(
            R.styleable.TitledImageView_descriptionMarginStart, 0
        )
        // A missing attribute gives id 3, which maps to NONE. NONE only logs a warning and leaves
        // the orientation VERTICAL. It also keeps the description and subtitle hidden whatever
        // their text. An id with no matching entry makes getFromId throw.
        setDescriptionPosition(
            DescriptionPosition.getFromId(
                array.getInt(
                    R.styleable.TitledImageView_descriptionPosition,
                    DescriptionPosition.NONE.id
                )
            ), descriptionMarginStart, descriptionMarginEnd
        )

        val description = array.getString(R.styleable.TitledImageView_description)
        setDescription(description ?: "")

        val descriptionSize =
            array.getDimensionPixelSize(R.styleable.TitledImageView_descriptionSize, 0)
        // The size is applied in raw pixels, so a missing attribute gives a text size of 0.
        binding.titledImageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionSize.toFloat())

        val descriptionColor = array.getColorStateList(R.styleable.TitledImageView_descriptionColor)
            ?: ColorStateList.valueOf(Color.WHITE)
        binding.titledImageText.setTextColor(descriptionColor)

        val descriptionTypeface = array.getResourceId(R.styleable.TitledImageView_descriptionTypeface, 0)
        if (descriptionTypeface != 0) {
            binding.titledImageText.typeface = ResourcesCompat.getFont(context, descriptionTypeface)
        }
        if (array.getBoolean(R.styleable.TitledImageView_descriptionApplyShadow, false)) {
            binding.titledImageText.setShadowLayer(
                DEFAULT_SHADOW_RADIUS,
                DEFAULT_SHADOW_DX,
                DEFAULT_SHADOW_DY,
                Color.parseColor(
                    DEFAULT_SHADOW_COLOR
                )
            )
        }
        // A marquee only scrolls while the view is selected and single-line, which is why both are
        // set here.
        if (array.getBoolean(R.styleable.TitledImageView_descriptionApplyMarquee, false)) {
            binding.titledImageText.apply {
                setSingleLine()
                ellipsize = TextUtils.TruncateAt.MARQUEE
                marqueeRepeatLimit = DEFAULT_TICKER_REPEAT_LIMIT
                isHorizontalFadingEdgeEnabled = true
                setFadingEdgeLength(DEFAULT_TICKER_FADE_PX)
                isSelected = true
            }
        }
        // The raw integer is used as a View text alignment constant. The default 0 is
        // TEXT_ALIGNMENT_INHERIT.
        val descriptionAlignment = array.getInteger(R.styleable.TitledImageView_descriptionAlignment, 0)
        binding.titledImageText.textAlignment = descriptionAlignment

        // subtitle
        val subtitle = array.getString(R.styleable.TitledImageView_subtitle)
        // Like the description, the subtitle is hidden when the position is NONE or the text is
        // empty.
        setSubtitle(subtitle ?: "")
        subtitleAvailable = array.getBoolean(R.styleable.TitledImageView_subtitleAvailable, false)

        val subtitleSize = array.getDimensionPixelSize(R.styleable.TitledImageView_subtitleSize, 0)
        binding.titledImageTextSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleSize.toFloat())

        val subtitleColor = array.getColorStateList(R.styleable.TitledImageView_subtitleColor)
            ?: ColorStateList.valueOf(Color.WHITE)
        binding.titledImageTextSubtitle.setTextColor(subtitleColor)

        val subtitleTypeface = array.getResourceId(R.styleable.TitledImageView_subtitleTypeface, 0)
        if (subtitleTypeface != 0) {
            binding.titledImageTextSubtitle.typeface =
                ResourcesCompat.getFont(context, subtitleTypeface)
        }
        if (array.getBoolean(R.styleable.TitledImageView_subtitleApplyShadow, false)) {
            binding.titledImageTextSubtitle.setShadowLayer(
                DEFAULT_SHADOW_RADIUS,
                DEFAULT_SHADOW_DX,
                DEFAULT_SHADOW_DY,
                Color.parseColor(
                    DEFAULT_SHADOW_COLOR
                )
            )
        }
        if (array.getBoolean(R.styleable.TitledImageView_subtitleApplyMarquee, false)) {
            binding.titledImageTextSubtitle.apply {
                setSingleLine()
                ellipsize = TextUtils.TruncateAt.MARQUEE
                marqueeRepeatLimit = DEFAULT_TICKER_REPEAT_LIMIT
                isHorizontalFadingEdgeEnabled = true
                setFadingEdgeLength(DEFAULT_TICKER_FADE_PX)
                isSelected = true
            }
        }

        // Recycling must come after the last read, since the array cannot be used once it is
        // recycled.
        array.recycle()
    }

    val imageView: ImageView
        get() = binding.titledImageImage

    /**
     * Only stores the ids and shows nothing. The image changes on the next setActive or disable
     * call.
     */
    fun initStateIcons(
        @DrawableRes nonActiveStateIcon: Int,
        @DrawableRes activeStateIcon: Int,
        @DrawableRes disabledStateIcon: Int? = null
    ) {
        this.nonActiveStateIcon = nonActiveStateIcon
        this.activeStateIcon = activeStateIcon
        this.disabledStateIcon = disabledStateIcon
    }

    fun setImageResource(@DrawableRes resId: Int) {
        binding.titledImageImage.setImageResource(resId)
    }

    fun setImageBackgroundResource(@DrawableRes resId: Int) {
        binding.titledImageImage.setBackgroundResource(resId)
    }

    /**
     * The text is stored even when hidden, so getDescription returns it. Visibility is computed
     * only here, so changing the position later does not update it until this is called again.
     */
    fun setDescription(descriptionText: String) {
        binding.titledImageText.isVisible = descriptionPosition != DescriptionPosition.NONE &&
                descriptionText.isNotEmpty()
        binding.titledImageText.text = descriptionText
    }

    fun getDescription(): CharSequence = binding.titledImageText.text

    fun setDescriptionGravity(gravity: Int) {
        binding.titledImageTextContainer.gravity = gravity
    }

    /**
     * This toggles the whole container, separately from the per-text visibility set by
     * setDescription and setSubtitle.
     */
    fun setDescriptionVisibility(isVisible: Boolean) {
        binding.titledImageTextContainer.isVisible = isVisible
    }

    /**
     * This overload takes a string resource id and does nothing when usePermanentIcon is true.
     */
    fun setContentDescription(descResId: Int) {
        if (!usePermanentIcon) {
            contentDescription = context.getString(descResId)
        }
    }

    fun setSubtitle(subtitleText: String) {
        binding.titledImageTextSubtitle.isVisible = descriptionPosition != DescriptionPosition.NONE &&
                subtitleText.isNotEmpty()
        binding.titledImageTextSubtitle.text = subtitleText
    }

    /**
     * This re-enables the view after disable and resets the description colour that disable
     * dimmed. With no matching icon stored, the current image stays and a warning is logged.
     */
    fun setActive(isActive: Boolean) {
        isEnabled = true

        isActivated = isActive

        binding.titledImageText.setTextColor(ContextCompat.getColor(context, R.color.white))
        if (isActive) {
            activeStateIcon?.let {
                setImageResource(it)
            } ?: SdkLogger.warning(TAG, "activeStateIcon not found")
        } else {
            nonActiveStateIcon?.let {
                setImageResource(it)
            } ?: SdkLogger.warning(TAG, "nonActiveStateIcon not found")
        }
    }

    /**
     * Only the description text is dimmed here, and the subtitle colour is left as it was.
     */
    fun disable() {
        disabledStateIcon?.let {
            setImageResource(it)
        } ?: SdkLogger.warning(TAG, "disabledStateIcon not found")

        isEnabled = false
        binding.titledImageText.setTextColor(ContextCompat.getColor(context, R.color.white60))
    }

    /**
     * The margins become container padding, start/end for horizontal layouts and top/bottom for
     * BOTTOM. For example, START with 8 and 4 makes the container first in a horizontal row with
     * start padding 8 and end padding 4. NONE stores the value but leaves the layout unchanged.
     */
    fun setDescriptionPosition(
        descriptionPosition: DescriptionPosition,
        descriptionMarginStart: Int,
        descriptionMarginEnd: Int
    ) {
        this.descriptionPosition = descriptionPosition
        when (descriptionPosition) {
            DescriptionPosition.START -> {
                orientation = HORIZONTAL
                reverseChildren(true)
                binding.titledImageTextContainer.setPaddingRelative(
                    descriptionMarginStart, 0, descriptionMarginEnd, 0
                )
                // The generic type assumes LinearLayout params, since this view is the parent.
                // Centring keeps the image level with the text in a horizontal row. BOTTOM does
                // not reset this gravity.
                binding.titledImageImage.updateLayoutParams<LayoutParams> {
                    gravity = Gravity.CENTER_VERTICAL
                }
            }
            DescriptionPosition.BOTTOM -> {
                orientation = VERTICAL
                reverseChildren(false)
                binding.titledImageTextContainer.setPaddingRelative(
                    0, descriptionMarginStart, 0, descriptionMarginEnd
                )
            }
            DescriptionPosition.END -> {
                orientation = HORIZONTAL
                reverseChildren(false)
                binding.titledImageTextContainer.setPaddingRelative(
                    descriptionMarginStart, 0, descriptionMarginEnd, 0
                )
                binding.titledImageImage.updateLayoutParams<LayoutParams> {
                    gravity = Gravity.CENTER_VERTICAL
                }
            }
            DescriptionPosition.NONE -> {
                SdkLogger.warning(
                    TAG,
                    "setDescriptionPosition: unhandled state - $descriptionPosition"
                )
            }
        }
    }

    /**
     * Reverses the order of all direct children when the current order differs from the requested
     * one. It tells which order is current by checking whether the text container is first.
     */
    private fun reverseChildren(requireReversedOrder: Boolean) {
        val shouldReorderChildren = getChildAt(0) ==
                binding.titledImageTextContainer
        // This is an exclusive-or: it reorders only when the wanted order and the current order
        // disagree.
        if ((requireReversedOrder && shouldReorderChildren.not()) ||
            (requireReversedOrder.not() && shouldReorderChildren)
        ) {
            // Each child, from last to first, is removed and appended. For example, [image,
            // container] becomes [image, container] at i=1 and then [container, image] at i=0.
            for (i in childCount - 1 downTo 0) {
                val v = getChildAt(i)
                removeViewAt(i)
                addView(v)
            }
        }
    }

    enum class DescriptionPosition(val id: Int) {
        START(0),
        BOTTOM(1),
        END(2),
        NONE(3);

        companion object {
            /**
             * first throws NoSuchElementException when no entry has this id.
             */
            fun getFromId(id: Int): DescriptionPosition {
                return values().first { it.id == id }
            }
        }
    }

    companion object {
        private const val TAG = "TitledImageView"

        /**
         * These shadow values are in pixels and are shared by the description and subtitle
         * shadows. The colour string is parsed with Color.parseColor each time a shadow is
         * applied.
         */
        const val DEFAULT_SHADOW_RADIUS = 2f
        const val DEFAULT_SHADOW_DX = 1f
        const val DEFAULT_SHADOW_DY = 1f
        const val DEFAULT_SHADOW_COLOR = "#4c000000"
        /**
         * TextView treats -1 as repeating the marquee indefinitely.
         */
        const val DEFAULT_TICKER_REPEAT_LIMIT = -1
        const val DEFAULT_TICKER_FADE_PX = 16
    }
}
