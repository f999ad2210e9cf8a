/*
 * Shows a bar of editor action buttons inside a ConstraintLayout and keeps each button's icon,
 * visibility and active state in step with the editor. The view inflates its layout into itself.
 * The init block then reads styled attributes to give every button its off and on icons, and some
 * buttons a disabled icon. It places a guideline at the centre of the first icon and aligns the
 * icon container to that guideline according to the button style's description position. After
 * construction, callers hide unsupported features with the setSupports methods and push the
 * current effect state through applyEffectsState.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.fenriro.sdk.core.ui.ext.getDimensionFromOuterStyle
import com.fenriro.sdk.core.ui.ext.getIntFromOuterStyle
import com.fenriro.sdk.core.ui.widget.TitledImageView
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewEditorActionsBinding
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.core.ui.R as CoreR

class EditorActionsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflating with this view as the parent attaches the children directly to it. Kotlin runs
     * property initializers and init blocks in declaration order, so this binding must stay above
     * the init block, which reads it.
     */
    val binding =
        ViewEditorActionsBinding.inflate(LayoutInflater.from(context), this)

    init {
        // The TypedArray is the receiver inside apply, so each call passes it as this. Any
        // attribute that is left unset falls back to the default drawable through
        // getIconOrDefault.
        context.obtainStyledAttributes(attrs, R.styleable.EditorActionsView).apply {
            binding.editorLutsEffectsBtn.initStateIcons(
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_color_effect_off),
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_color_effect_on),
            )
            binding.editorVisualEffectsBtn.initStateIcons(
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_visual_effect_off),
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_visual_effect_on),
            )
            // Time, music and captions are the only buttons that get a third, disabled icon. They
            // are also the only buttons applyEffectsState disables while auto cut is present.
            binding.editorTimeEffectsBtn.initStateIcons(
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_time_effect_off),
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_time_effect_on),
                R.drawable.ic_time_disabled
            )
            binding.editorMusicBtn.initStateIcons(
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_music_effect_off),
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_music_effect_on),
                R.drawable.ic_music_disabled
            )
            binding.editorTextBtn.initStateIcons(
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_text_off),
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_text_on)
            )
            // Captions icons are fixed drawables, so no styleable attribute can replace them,
            // unlike the other buttons.
            binding.editorCaptionsBtn.initStateIcons(
                R.drawable.ic_captions_off,
                R.drawable.ic_captions_on,
                R.drawable.ic_captions_disabled
            )
            binding.editorStickersBtn.initStateIcons(
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_sticker_off),
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_sticker_on)
            )
            binding.editorInteractionsBtn.initStateIcons(
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_interactions_off),
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_interactions_on)
            )
            binding.editorMaskEffectsBtn.initStateIcons(
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_masks_off),
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_masks_on)
            )
            binding.editorBlurEffectsBtn.initStateIcons(
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_blur_off),
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_blur_on)
            )
            binding.editorAutoCutBtn.initStateIcons(
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_auto_cut_off),
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_auto_cut_on),
            )

            // The width comes from the iconWidth value in the editorActionButtonStyle theme style,
            // or from the action_icon_size dimension when that style does not define it.
            val iconSize = context.getDimensionFromOuterStyle(
                R.attr.editorActionButtonStyle,
                CoreR.attr.iconWidth,
                context.resources.getDimensionPixelSize(CoreR.dimen.action_icon_size),
            )

            // For example, a 16 px margin and a 24 px icon give a guideline begin of 16 + 24 / 2 =
            // 28 px. The integer division rounds odd sizes down.
            val iconMargin = context.resources.getDimensionPixelSize(CoreR.dimen.editor_action_icon_start_margin)
            // Guideline runs through the horizontal center of the first icon
            binding.guidelineLeft.setGuidelineBegin(iconMargin + iconSize / 2)

            // The stored int id is mapped back to the enum. NONE is the fallback when the outer
            // style gives no position.
            val descriptionPosition = context.getIntFromOuterStyle(
                R.attr.editorActionButtonStyle,
                CoreR.attr.descriptionPosition,
                TitledImageView.DescriptionPosition.NONE.id
            ).let { TitledImageView.DescriptionPosition.getFromId(it) }
            alignIcons(descriptionPosition)

            // Recycling returns the TypedArray to the system pool, so it comes after every read
            // from it.
            recycle()
        }
    }

    /**
     * clone copies the layout's current constraints, so only the connections changed here differ
     * when applyTo writes them back. With BOTTOM, both the start and end of the container attach
     * to the guideline, which has no width. The default 0.5 bias then centres the container on the
     * guideline's x position. Every other position attaches only the start edge and left-aligns
     * the icons with START gravity.
     */
    private fun alignIcons(descriptionPosition: TitledImageView.DescriptionPosition) {
        with(binding) {
            when (descriptionPosition) {
                TitledImageView.DescriptionPosition.BOTTOM -> {
                    iconsContainer.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                    ConstraintSet().apply {
                        clone(this@EditorActionsView)
                        connect(
                            iconsContainer.id, ConstraintSet.START,
                            guidelineLeft.id, ConstraintSet.START
                        )
                        connect(
                            iconsContainer.id, ConstraintSet.END,
                            guidelineLeft.id, ConstraintSet.END
                        )
                    }.applyTo(this@EditorActionsView)
                }
                else -> {
                    iconsContainer.gravity = Gravity.START
                    ConstraintSet().apply {
                        clone(this@EditorActionsView)
                        connect(
                            iconsContainer.id, ConstraintSet.START,
                            guidelineLeft.id, ConstraintSet.START
                        )
                    }.applyTo(this@EditorActionsView)
                }
            }
        }
    }

    /**
     * When the state contains auto cut, captions, music and time are disabled instead of being
     * marked active or inactive, so their contains flags are ignored. Every other button, and the
     * auto cut button itself, always shows its contains flag. Captions visibility follows
     * showCaptions whatever the auto cut state is.
     */
    internal fun applyEffectsState(state: EditorViewModel.AppliedEffectsState) {
        with(binding) {
            if (state.containsAutoCutState) {
                editorCaptionsBtn.disable()
                editorMusicBtn.disable()
                editorTimeEffectsBtn.disable()
            } else {
                editorCaptionsBtn.setActive(state.containsCaptions)
                editorMusicBtn.setActive(state.containsMusic)
                editorTimeEffectsBtn.setActive(state.containsTime)
            }
            // Captions visibility is set only here, because no setSupports method touches the
            // captions button.
            editorCaptionsBtn.visibility = if (state.showCaptions) View.VISIBLE else View.GONE
            editorAutoCutBtn.setActive(state.containsAutoCutState)
            editorLutsEffectsBtn.setActive(state.containsColor)
            editorVisualEffectsBtn.setActive(state.containsVisual)
            editorMaskEffectsBtn.setActive(state.containsMask)
            editorTextBtn.setActive(state.containsText)
            editorStickersBtn.setActive(state.containsSticker)
            editorInteractionsBtn.setActive(state.containsInteraction)
            editorBlurEffectsBtn.setActive(state.containsBlur)
        }
    }

    /**
     * GONE, rather than INVISIBLE, removes the button from the layout so the remaining buttons
     * close the gap. This call only changes visibility, so a time button that applyEffectsState
     * disabled stays disabled when it is shown again.
     */
    fun setSupportsTimeEffects(value: Boolean) {
        binding.editorTimeEffectsBtn.visibility = if (value) View.VISIBLE else View.GONE
    }

    fun setSupportsVisualEffects(value: Boolean) {
        binding.editorVisualEffectsBtn.visibility = if (value) View.VISIBLE else View.GONE
    }

    fun setSupportsMaskEffects(value: Boolean) {
        binding.editorMaskEffectsBtn.visibility = if (value) View.VISIBLE else View.GONE
    }

    fun setSupportsMusicMixer(value: Boolean) {
        // Like the time button, a music button hidden and shown again keeps whatever disabled or
        // active state applyEffectsState last gave it.
        binding.editorMusicBtn.visibility = if (value) View.VISIBLE else View.GONE
    }

    fun setSupportsColorEffects(value: Boolean) {
        binding.editorLutsEffectsBtn.visibility = if (value) View.VISIBLE else View.GONE
    }

    fun setSupportsInteractions(value: Boolean) {
        binding.editorInteractionsBtn.visibility = if (value) View.VISIBLE else View.GONE
    }

    fun setSupportsStickers(value: Boolean) {
        binding.editorStickersBtn.visibility = if (value) View.VISIBLE else View.GONE
    }

    fun setSupportsTextOnVideo(value: Boolean) {
        binding.editorTextBtn.visibility = if (value) View.VISIBLE else View.GONE
    }

    /**
     * The blur button also takes its active state from containsBlur in applyEffectsState,
     * separately from this visibility switch.
     */
    fun setSupportsBlurEffects(value: Boolean) {
        binding.editorBlurEffectsBtn.visibility = if (value) View.VISIBLE else View.GONE
    }

    fun setSupportsAutoCut(value: Boolean) {
        binding.editorAutoCutBtn.visibility = if (value) View.VISIBLE else View.GONE
    }

    /**
     * The config button gets no state icons in init and applyEffectsState never touches it, so
     * this visibility switch is the only thing the class changes on it.
     */
    fun setSupportsConfigView(value: Boolean) {
        binding.editorViewConfigBtn.visibility = if (value) View.VISIBLE else View.GONE
    }

    /**
     * getResourceId returns the given default when the attribute at that index is not defined, so
     * every themable button always ends up with some drawable.
     */
    private fun getIconOrDefault(typedArray: TypedArray, icon: Int) =
        typedArray.getResourceId(
            icon,
            CoreR.drawable.ic_default
        )
}
