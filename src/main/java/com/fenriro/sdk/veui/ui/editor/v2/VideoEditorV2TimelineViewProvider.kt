/*
 * Builds and refreshes the Android views that show timed effects on the editor timeline, and picks
 * their background colors. provideView first wraps the context in a theme chosen by effect class,
 * then builds a view matched to that class and sizes its width from the effect duration.
 * updateView later rewrites that same view in place when a newer version of the effect arrives, so
 * it expects the kind of view provideView produced. findColor and applyIconToTextView are private
 * helpers shared by these entry points.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ext.addLeftDrawable
import com.fenriro.sdk.core.ui.ext.applyColor
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.core.ui.ext.getVectorDrawable
import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.AddAudioButtonEffect
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.getExtendedName
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.ext.debugPretty
import com.fenriro.sdk.veui.ui.widget.AddSoundButtonView
import com.fenriro.sdk.veui.ui.widget.SoundEffectView
import kotlin.math.roundToInt

/**
 * Implements TimelineViewProvider and holds no state besides its logging tag, so one instance can
 * serve every effect.
 */
class VideoEditorV2TimelineViewProvider : TimelineViewProvider {

    private companion object {
        private const val TAG = "VEV2TimelineViewProvider"
    }

    /**
     * Builds a new view for the effect each time it is called; timeMsPerPixel is only used for the
     * final width.
     */
    override fun provideView(
        context: Context,
        effect: TimedEffect,
        timeMsPerPixel: Double
    ): View {
        var view: View

        SdkLogger.debug(TAG, "provideView for effect = ${effect.debugPretty()}")
        // The theme wrapper is chosen before the view is built so that views constructed from
        // actualContext pick up the timeline style. A when takes its first matching branch, so the
        // ObjectEffect and music cases win over the broader VisualTimedEffect case. StickerEffect
        // has no branch here, so it gets the text style only if it also matches VisualTimedEffect,
        // and otherwise the unwrapped context.
        val actualContext: Context = with(context) {
            when (effect) {
                is ObjectEffect.TextEffect -> ContextThemeWrapper(
                    this,
                    getResIdFromAttr(R.attr.timelineTextViewStyle)
                )
                is ObjectEffect.BlurEffect -> ContextThemeWrapper(
                    this,
                    getResIdFromAttr(R.attr.timelineTextViewStyle)
                )
                is EditorMusicEffect -> ContextThemeWrapper(
                    this,
                    getResIdFromAttr(R.attr.timelineSoundEffectStyle)
                )
                is AddAudioButtonEffect -> ContextThemeWrapper(
                    this,
                    getResIdFromAttr(R.attr.timelineAddSoundButton)
                )
                is VisualTimedEffect -> ContextThemeWrapper(
                    this,
                    getResIdFromAttr(R.attr.timelineTextViewStyle)
                )
                else -> this
            }
        }
        // Each branch returns a fresh view, and effect classes with no branch get an empty View,
        // so they still take up width on the timeline.
        view = when (effect) {
            is ObjectEffect.TextEffect -> {
                TextView(actualContext).apply {
                    val textParams = effect.appearanceParams
                    val linkData = textParams.link

                    text = textParams.text
                    // The link icon is added only after text is set, because applyIconToTextView
                    // builds its content from the text view's current text.
                    if (linkData != null) {
                        applyIconToTextView(this)
                    }
                }
            }
            is ObjectEffect.StickerEffect -> {
                ImageView(actualContext).apply {
                    scaleType = ImageView.ScaleType.FIT_START
                    contentDescription = effect.title
                    setImageURI(effect.uri)
                }
            }
            is ObjectEffect.BlurEffect -> {
                TextView(actualContext).apply {
                    text = effect.title
                    gravity = Gravity.CENTER_VERTICAL
                    when (effect.type) {
                        ObjectEffect.BlurEffect.ShapeType.Circle -> {
                            addLeftDrawable(R.drawable.ic_v2_pixelation_circle)
                        }
                        ObjectEffect.BlurEffect.ShapeType.Square -> {
                            addLeftDrawable(R.drawable.ic_v2_pixelation_square)
                        }
                    }
                }
            }
            is EditorMusicEffect -> {
                SoundEffectView(actualContext).apply {
                    // handle voice over also
                    val iconId = when (effect.type) {
                        // VOICE gets the voiceover icon, and every other music type falls through
                        // to the add-audio icon.
                        MusicEffectType.VOICE -> R.drawable.ic_v2_voiceover_small
                        else -> R.drawable.ic_v2_add_audio_small
                    }
                    setDescriptionText(effect.getExtendedName(), iconId)
                    setSoundData(
                        effect.waveData, effect.sourceDurationMs, effect.effectDurationMs,
                        effect.startOnSourceMs, effect.getExtendedName()
                    )
                }
            }
            is AddAudioButtonEffect -> {
                AddSoundButtonView(actualContext).apply {
                    setDescriptionText(effect.title)
                }
            }
            is VisualTimedEffect -> {
                // The padding is read from the original context, not the themed one, and is passed
                // as the icon spacing to each addLeftDrawable below.
                val roundedPadding = context.resources.getDimensionPixelSize(R.dimen.timeline_effect_view_padding)
                TextView(actualContext).apply {
                    // Each listed drawable type only sets the text, vertical centering and one
                    // small icon. Types 7 and 10 share the text icon, and any other value leaves
                    // the TextView empty.
                    when (effect.drawable.type) {
                        0 -> {
                            text = effect.name
                            gravity = Gravity.CENTER_VERTICAL
                            addLeftDrawable(R.drawable.ic_v2_color_filter_small, roundedPadding)
                        }
                        2 -> {
                            text = effect.name
                            gravity = Gravity.CENTER_VERTICAL
                            addLeftDrawable(R.drawable.ic_v2_sticker_effect_small, roundedPadding)
                        }
                        4 -> {
                            text = effect.name
                            gravity = Gravity.CENTER_VERTICAL
                            addLeftDrawable(R.drawable.ic_v2_mask_effect_small, roundedPadding)
                        }
                        6 -> {
                            text = effect.name
                            gravity = Gravity.CENTER_VERTICAL
                            addLeftDrawable(R.drawable.ic_v2_pixelations_effect_small, roundedPadding)
                        }
                        7, 10 -> {
                            text = effect.name
                            gravity = Gravity.CENTER_VERTICAL
                            addLeftDrawable(R.drawable.ic_v2_text_effect_small, roundedPadding)
                        }
                        1 -> {
                            text = effect.name
                            gravity = Gravity.CENTER_VERTICAL
                            addLeftDrawable(R.drawable.ic_v2_visual_effects_small, roundedPadding)
                        }
                        else -> {}
                    }
                }
            }
            else -> {
                View(actualContext)
            }
        }
        // Width in pixels is the duration times timeMsPerPixel, rounded to the nearest int; for
        // example, 3000 ms with 0.05 gives 150. Height wraps content.
        val effectWidth = (effect.effectDurationMs * timeMsPerPixel).roundToInt()
        view.layoutParams = ViewGroup.LayoutParams(effectWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

        return view
    }

    override fun updateView(
        view: View,
        newEffect: TimedEffect,
        previousEffect: TimedEffect,
        timeMsPerPixel: Double
    ) {
        SdkLogger.debug(
            TAG,
            "updateView previous = ${previousEffect.debugPretty()}, new = ${newEffect.debugPretty()}"
        )
        // Only text, sticker and music effects are handled here, so other effect classes keep the
        // view as built. The width set in provideView is not recalculated.
        when (newEffect) {
            is ObjectEffect.TextEffect -> {
                // require throws IllegalArgumentException when the view or the previous effect
                // does not match the new effect's class, so callers must pass the view that
                // provideView made for the same kind of effect.
                require(view is TextView)
                require(previousEffect is ObjectEffect.TextEffect)
                // The view is rewritten only when the text or duration changed. Setting text first
                // drops any earlier icon, so applying it again does not stack icons.
                if (newEffect.appearanceParams.text != previousEffect.appearanceParams.text ||
                    newEffect.effectDurationMs != previousEffect.effectDurationMs
                ) {
                    view.apply {
                        text = newEffect.appearanceParams.text
                        if (newEffect.appearanceParams.link != null) {
                            applyIconToTextView(this)
                        }
                    }
                }
            }
            is ObjectEffect.StickerEffect -> {
                require(view is ImageView)
                // Sticker images are reloaded from the URI on every update, with no comparison to
                // the previous effect.
                view.setImageURI(newEffect.uri)
            }
            is EditorMusicEffect -> {
                require(view is SoundEffectView)
                require(previousEffect is EditorMusicEffect)
                // Updates are skipped unless the wave data, duration or extended name differ;
                // waveData is compared with !=, that is, with equals.
                if (newEffect.waveData != previousEffect.waveData ||
                    newEffect.effectDurationMs != previousEffect.effectDurationMs ||
                    newEffect.getExtendedName() != previousEffect.getExtendedName()
                ) {
                    view.apply {
                        // blockDurationMs is recomputed from the view's current blockWidth and the
                        // timeline scale before the sound data is pushed.
                        blockDurationMs = blockWidth / timeMsPerPixel.toFloat()
                        setSoundData(
                            newEffect.waveData, newEffect.sourceDurationMs, newEffect.effectDurationMs,
                            newEffect.startOnSourceMs, newEffect.getExtendedName()
                        )
                    }
                }
            }
        }
    }

    // Prepends a tinted link icon to the text view's content
    private fun applyIconToTextView(textView: TextView) {
        // The text color comes from the textColor attribute of the timeline text style, falling
        // back to white if the style does not define it.
        val typedArray = textView.context.obtainStyledAttributes(
            textView.context.getResIdFromAttr(R.attr.timelineTextViewStyle),
            intArrayOf(android.R.attr.textColor)
        )
        val textColorCustom = typedArray.getInt(0 /*index*/, Color.WHITE)
        // The TypedArray is recycled right after its single value is read.
        typedArray.recycle()

        val ic = textView.context.getVectorDrawable(
            com.fenriro.sdk.core.ui.R.drawable.ic_link_small
        )?.apply {
            applyColor(textColorCustom)
        }
        // Two leading spaces are added: the first character is replaced by the icon span and the
        // second keeps a gap before the text. For example, "Intro" becomes icon, space, "Intro".
        val wrappedCs = "  ${textView.text}"
        val ssb = SpannableStringBuilder(wrappedCs)
        ic?.run {
            // Bounds are set to the drawable's intrinsic size because ImageSpan draws the drawable
            // within its bounds.
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
        // The span covers only index 0, and its INCLUSIVE_EXCLUSIVE flag means text inserted at
        // the start would join the span while text after it would not.
        ssb.setSpan(
            ImageSpan(ic!!, ImageSpan.ALIGN_BASELINE), 0, 1,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        textView.text = ssb
    }

    /**
     * The color that findColor picks for the effect is passed to mutateColor together with alpha;
     * context is only used to resolve color resources.
     */
    override fun provideBackgroundColor(context: Context, timedEffect: TimedEffect, alpha: Int, editorV2: Boolean): Int =
        findColor(context, timedEffect).mutateColor(alpha)

    /**
     * The same selectable background is returned for every view, whatever the effect.
     */
    override fun provideBackgroundOutlineResource(view: View): Int {
        return R.drawable.bg_selectable_videoediting_effect
    }

    private fun findColor(context: Context, timedEffect: TimedEffect): Int = with(context) {
        // Conditions are tested in order, so the caption check comes before the class checks. Any
        // effect it accepts takes the caption color, even if it is also a TextEffect.
        when {
            timedEffect.isCaptionEffect() -> ContextCompat.getColor(this, R.color.timeline_effect_caption_v2)
            timedEffect is ObjectEffect.TextEffect -> ContextCompat.getColor(this, R.color.timeline_effect_text_v2)
            timedEffect is ObjectEffect.StickerEffect -> ContextCompat.getColor(this, R.color.tickle_me_pink)
            timedEffect is ObjectEffect.BlurEffect -> ContextCompat.getColor(this, R.color.timeline_effect_pixelation_v2)
            timedEffect is EditorMusicEffect -> when (timedEffect.type) {
                MusicEffectType.VOICE -> ContextCompat.getColor(this, R.color.timeline_effect_voiceover_v2)
                else -> ContextCompat.getColor(this, R.color.timeline_effect_audio_v2)
            }
            timedEffect is AddAudioButtonEffect -> ContextCompat.getColor(this, R.color.timeline_effect_add_audio_v2)
            timedEffect is VisualTimedEffect -> {
                // Drawable types 0, 4, 6 and 1 have their own colors, and 6 shares the pixelation
                // color with BlurEffect. All other values use the unknown color, including 2, 7
                // and 10, which do get icons in provideView.
                when (timedEffect.drawable.type) {
                    0 -> ContextCompat.getColor(this, R.color.bg_timeline_color_effect)
                    4 -> ContextCompat.getColor(this, R.color.bg_timeline_mask_effect)
                    6 -> ContextCompat.getColor(this, R.color.timeline_effect_pixelation_v2)
                    1 -> ContextCompat.getColor(this, R.color.timeline_effect_visual_v2)
                    else -> ContextCompat.getColor(this, R.color.timeline_effect_unknown_v2)
                }
            }
            else -> ContextCompat.getColor(this, R.color.timeline_effect_unknown_v2)
        }
    }
}
