package com.fenriro.sdk.pe.editor.data

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenriro.sdk.pe.R
import kotlin.math.roundToInt

/**
 * Class represent actual information about concrete effect
 * It can be applied on actual image
 * @property effectId Unique string identification
 * @property nameResId String resource
 * @property name It's used only if hardcoded name value is expected, not resource to set in UI
 * @property iconResId Drawable resource for thumb
 * @property minValue Min value of effect's strength
 * @property maxValue Max value of effect's strength
 * @property defaultValue Default value of effect's strength
 * @property jsCallString Binding string for applying selected effect via JS API
 * @property jsCallList List of binding string for applying selected effect via JS API - if there are several keys to apply
 * @property currentValue Slider progress (current) value displayed in progress bar
 * @property recalculateIntensityValue Recalculates effect intensity value into '0 - 1.0' range for UI Editor needs
 * @property formatIntensityValue Recalculates effect intensity float value into Int
 *
 */
data class PhotoEditorActionEffect(
    val effectId: String,
    @StringRes val nameResId: Int = 0,
    val action: PhotoEditorAction,
    val effectType: EffectType,
    val name: String = "",
    @DrawableRes val iconResId: Int = 0,
    val minValue: Float = 0f,
    val maxValue: Float = 1f,
    val defaultValue: Float = 0f,
    val jsCallString: String = "",
    val jsCallList: List<String> = listOf(),
    val currentValue: Float = 0f,
    val recalculateIntensityValue: ((Float) -> Float)? = null,
    val formatIntensityValue: ((Float) -> Int)? = null
)

const val RETOUCH_AUTO_ID = "Retouch/Auto"
const val ID_BRIGHTNESS = "Adjust/Brightness"
const val ID_CONTRAST = "Adjust/Contrast"
const val ID_SATURATION = "Adjust/Saturation"
const val ID_SHARPNESS = "Adjust/Sharpness"
const val ID_NOISE = "Adjust/Noise"

/**
 * Builds a new instance on each call. Unlike the other retouch entries, it sets no jsCallString, so
 * it has no script call of its own here.
 */
fun getAutoRetouchEffect(): PhotoEditorActionEffect {
    val action = PhotoEditorAction.RETOUCH
    return PhotoEditorActionEffect(
        effectId = RETOUCH_AUTO_ID,
        nameResId = R.string.editor_retouch_auto,
        action = action,
        iconResId = R.drawable.ic_pe_retouch_auto,
        effectType = EffectType.RETOUCH
    )
}

/**
 * Each jsCallString is a script call whose %S slot receives the converted value; sharpen and noise
 * also pass a fixed second argument. Brightness, contrast and saturation start at 0.5, which
 * recalculateIntensityValue maps to 0. For brightness, 0 gives -75 and 1 gives 75; for contrast and
 * saturation, 0 gives -100 and 1 gives 100. Their formatIntensityValue turns 0.5 into 0 and 1 into 100.
 * Sharpness and noise start at 0, and a value of 1 maps to 2.4 and 0.4 respectively. Their
 * formatIntensityValue turns 0.5 into 50.
 */
fun getAdjustEffectsList() = listOf(
    PhotoEditorActionEffect(
        effectId = ID_BRIGHTNESS,
        nameResId = R.string.editor_adjust_brightness,
        action = PhotoEditorAction.ADJUST,
        iconResId = R.drawable.ic_pe_brightness,
        defaultValue = 0.5f,
        effectType = EffectType.ADJUST,
        currentValue = 0.5f,
        jsCallString = "Neurofilters.brightness(%S)",
        recalculateIntensityValue = { uiValue -> uiValue * 150f - 75f },
        formatIntensityValue = { rangeValue -> (200 * rangeValue - 100).roundToInt() }
    ),
    PhotoEditorActionEffect(
        effectId = ID_CONTRAST,
        nameResId = R.string.editor_adjust_contrast,
        action = PhotoEditorAction.ADJUST,
        iconResId = R.drawable.ic_pe_contrast,
        defaultValue = 0.5f,
        effectType = EffectType.ADJUST,
        currentValue = 0.5f,
        jsCallString = "Neurofilters.contrast(%S)",
        recalculateIntensityValue = { uiValue -> 200f * uiValue - 100f },
        formatIntensityValue = { rangeValue -> (200 * rangeValue - 100).roundToInt() }
    ),
    PhotoEditorActionEffect(
        effectId = ID_SATURATION,
        nameResId = R.string.editor_adjust_saturation,
        action = PhotoEditorAction.ADJUST,
        iconResId = R.drawable.ic_pe_saturation,
        defaultValue = 0.5f,
        effectType = EffectType.ADJUST,
        currentValue = 0.5f,
        jsCallString = "Neurofilters.saturation(%S)",
        recalculateIntensityValue = { uiValue -> 200f * uiValue - 100f },
        formatIntensityValue = { rangeValue -> (200 * rangeValue - 100).roundToInt() }

    ),
    PhotoEditorActionEffect(
        effectId = ID_SHARPNESS,
        nameResId = R.string.editor_adjust_sharpness,
        action = PhotoEditorAction.ADJUST,
        iconResId = R.drawable.ic_pe_sharpness,
        defaultValue = 0f,
        effectType = EffectType.ADJUST,
        currentValue = 0f,
        jsCallString = "Neurofilters.sharpen(%S, 4.0)",
        recalculateIntensityValue = { uiValue -> uiValue * 2.4f },
        formatIntensityValue = { rangeValue -> (100 * rangeValue).roundToInt() }
    ),
    PhotoEditorActionEffect(
        effectId = ID_NOISE,
        nameResId = R.string.editor_adjust_noise,
        action = PhotoEditorAction.ADJUST,
        iconResId = R.drawable.ic_pe_noise,
        defaultValue = 0f,
        effectType = EffectType.ADJUST,
        currentValue = 0f,
        jsCallString = "Neurofilters.noise(%S, 1.0)",
        recalculateIntensityValue = { uiValue -> uiValue * 0.4f },
        formatIntensityValue = { rangeValue -> (100 * rangeValue).roundToInt() }
    )
)

/**
 * The auto entry comes first and is the only one without a jsCallString. The others leave
 * defaultValue, currentValue and the converters at their defaults.
 */
fun getRetouchEffectsList() = listOf(
    getAutoRetouchEffect(),
    PhotoEditorActionEffect(
        effectId = "Retouch/Bright",
        nameResId = R.string.editor_retouch_bright,
        action = PhotoEditorAction.RETOUCH,
        iconResId = R.drawable.ic_pe_retouch_bright,
        effectType = EffectType.RETOUCH,
        jsCallString = "Softlight.strength(%S)",
    ),
    PhotoEditorActionEffect(
        effectId = "Retouch/Smooth",
        nameResId = R.string.editor_retouch_smooth,
        action = PhotoEditorAction.RETOUCH,
        iconResId = R.drawable.ic_pe_retouch_smoth,
        effectType = EffectType.RETOUCH,
        jsCallString = "Skin.softening(%S)",
    ),
    PhotoEditorActionEffect(
        effectId = "Retouch/Eyes",
        nameResId = R.string.editor_retouch_eyes,
        action = PhotoEditorAction.RETOUCH,
        iconResId = R.drawable.ic_pe_retouch_eyes,
        effectType = EffectType.RETOUCH,
        jsCallString = "FaceMorph.eyes(%S)",
    ),
    PhotoEditorActionEffect(
        effectId = "Retouch/Nose",
        nameResId = R.string.editor_retouch_nose,
        action = PhotoEditorAction.RETOUCH,
        iconResId = R.drawable.ic_pe_retouch_nose,
        effectType = EffectType.RETOUCH,
        jsCallString = "FaceMorph.nose(%S)",
    ),
    PhotoEditorActionEffect(
        effectId = "Retouch/Shape",
        nameResId = R.string.editor_retouch_shape,
        action = PhotoEditorAction.RETOUCH,
        iconResId = R.drawable.ic_pe_retouch_shape,
        effectType = EffectType.RETOUCH,
        jsCallString = "FaceMorph.face(%S)",
    ),
    PhotoEditorActionEffect(
        effectId = "Retouch/Whiten",
        nameResId = R.string.editor_retouch_whiten,
        action = PhotoEditorAction.RETOUCH,
        iconResId = R.drawable.ic_pe_retouch_whiten,
        effectType = EffectType.RETOUCH,
        jsCallString = "Teeth.whitening(%S)",
    ),
    PhotoEditorActionEffect(
        effectId = "Retouch/LipSize",
        nameResId = R.string.editor_retouch_lip_size,
        action = PhotoEditorAction.RETOUCH,
        iconResId = R.drawable.ic_pe_retouch_lip_size,
        effectType = EffectType.RETOUCH,
        jsCallString = "FaceMorph.lips(%S)",
    )
)