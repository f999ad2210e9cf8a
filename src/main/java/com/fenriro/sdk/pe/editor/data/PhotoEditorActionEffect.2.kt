package com.fenriro.sdk.pe.editor.data

import com.fenriro.sdk.pe.R
import kotlin.math.roundToInt

const val RETOUCH_AUTO_ID = "Retouch/Auto"
const val ID_BRIGHTNESS = "Adjust/Brightness"
const val ID_CONTRAST = "Adjust/Contrast"
const val ID_SATURATION = "Adjust/Saturation"
const val ID_SHARPNESS = "Adjust/Sharpness"
const val ID_NOISE = "Adjust/Noise"

/**
 * Builds a new instance on each call. Unlike the other retouch entries, it sets no jsConfigKey, so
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
 * Each jsConfigKey is a script call whose %S slot receives the converted value; sharpen and noise
 * also pass a fixed second argument. Brightness, contrast and saturation start at 0.5, which
 * uiToRangeValue maps to 0. For brightness, 0 gives -75 and 1 gives 75; for contrast and
 * saturation, 0 gives -100 and 1 gives 100. Their rangeToUiValue turns 0.5 into 0 and 1 into 100.
 * Sharpness and noise start at 0, and a value of 1 maps to 2.4 and 0.4 respectively. Their
 * rangeToUiValue turns 0.5 into 50.
 */
fun getAdjustEffectsList() = listOf(
    PhotoEditorActionEffect(
        effectId = ID_BRIGHTNESS,
        nameResId = R.string.editor_adjust_brightness,
        action = PhotoEditorAction.ADJUST,
        iconResId = R.drawable.ic_pe_brightness,
        defaultUiValue = 0.5f,
        effectType = EffectType.ADJUST,
        startUiValue = 0.5f,
        jsConfigKey = "Neurofilters.brightness(%S)",
        uiToRangeValue = { uiValue -> uiValue * 150f - 75f },
        rangeToUiValue = { rangeValue -> (200 * rangeValue - 100).roundToInt() }
    ),
    PhotoEditorActionEffect(
        effectId = ID_CONTRAST,
        nameResId = R.string.editor_adjust_contrast,
        action = PhotoEditorAction.ADJUST,
        iconResId = R.drawable.ic_pe_contrast,
        defaultUiValue = 0.5f,
        effectType = EffectType.ADJUST,
        startUiValue = 0.5f,
        jsConfigKey = "Neurofilters.contrast(%S)",
        uiToRangeValue = { uiValue -> 200f * uiValue - 100f },
        rangeToUiValue = { rangeValue -> (200 * rangeValue - 100).roundToInt() }
    ),
    PhotoEditorActionEffect(
        effectId = ID_SATURATION,
        nameResId = R.string.editor_adjust_saturation,
        action = PhotoEditorAction.ADJUST,
        iconResId = R.drawable.ic_pe_saturation,
        defaultUiValue = 0.5f,
        effectType = EffectType.ADJUST,
        startUiValue = 0.5f,
        jsConfigKey = "Neurofilters.saturation(%S)",
        uiToRangeValue = { uiValue -> 200f * uiValue - 100f },
        rangeToUiValue = { rangeValue -> (200 * rangeValue - 100).roundToInt() }

    ),
    PhotoEditorActionEffect(
        effectId = ID_SHARPNESS,
        nameResId = R.string.editor_adjust_sharpness,
        action = PhotoEditorAction.ADJUST,
        iconResId = R.drawable.ic_pe_sharpness,
        defaultUiValue = 0f,
        effectType = EffectType.ADJUST,
        startUiValue = 0f,
        jsConfigKey = "Neurofilters.sharpen(%S, 4.0)",
        uiToRangeValue = { uiValue -> uiValue * 2.4f },
        rangeToUiValue = { rangeValue -> (100 * rangeValue).roundToInt() }
    ),
    PhotoEditorActionEffect(
        effectId = ID_NOISE,
        nameResId = R.string.editor_adjust_noise,
        action = PhotoEditorAction.ADJUST,
        iconResId = R.drawable.ic_pe_noise,
        defaultUiValue = 0f,
        effectType = EffectType.ADJUST,
        startUiValue = 0f,
        jsConfigKey = "Neurofilters.noise(%S, 1.0)",
        uiToRangeValue = { uiValue -> uiValue * 0.4f },
        rangeToUiValue = { rangeValue -> (100 * rangeValue).roundToInt() }
    )
)

/**
 * The auto entry comes first and is the only one without a jsConfigKey. The others leave
 * defaultUiValue, startUiValue and the converters at their defaults.
 */
fun getRetouchEffectsList() = listOf(
    getAutoRetouchEffect(),
    PhotoEditorActionEffect(
        effectId = "Retouch/Bright",
        nameResId = R.string.editor_retouch_bright,
        action = PhotoEditorAction.RETOUCH,
        iconResId = R.drawable.ic_pe_retouch_bright,
        effectType = EffectType.RETOUCH,
        jsConfigKey = "Softlight.strength(%S)",
    ),
    PhotoEditorActionEffect(
        effectId = "Retouch/Smooth",
        nameResId = R.string.editor_retouch_smooth,
        action = PhotoEditorAction.RETOUCH,
        iconResId = R.drawable.ic_pe_retouch_smoth,
        effectType = EffectType.RETOUCH,
        jsConfigKey = "Skin.softening(%S)",
    ),
    PhotoEditorActionEffect(
        effectId = "Retouch/Eyes",
        nameResId = R.string.editor_retouch_eyes,
        action = PhotoEditorAction.RETOUCH,
        iconResId = R.drawable.ic_pe_retouch_eyes,
        effectType = EffectType.RETOUCH,
        jsConfigKey = "FaceMorph.eyes(%S)",
    ),
    PhotoEditorActionEffect(
        effectId = "Retouch/Nose",
        nameResId = R.string.editor_retouch_nose,
        action = PhotoEditorAction.RETOUCH,
        iconResId = R.drawable.ic_pe_retouch_nose,
        effectType = EffectType.RETOUCH,
        jsConfigKey = "FaceMorph.nose(%S)",
    ),
    PhotoEditorActionEffect(
        effectId = "Retouch/Shape",
        nameResId = R.string.editor_retouch_shape,
        action = PhotoEditorAction.RETOUCH,
        iconResId = R.drawable.ic_pe_retouch_shape,
        effectType = EffectType.RETOUCH,
        jsConfigKey = "FaceMorph.face(%S)",
    ),
    PhotoEditorActionEffect(
        effectId = "Retouch/Whiten",
        nameResId = R.string.editor_retouch_whiten,
        action = PhotoEditorAction.RETOUCH,
        iconResId = R.drawable.ic_pe_retouch_whiten,
        effectType = EffectType.RETOUCH,
        jsConfigKey = "Teeth.whitening(%S)",
    ),
    PhotoEditorActionEffect(
        effectId = "Retouch/LipSize",
        nameResId = R.string.editor_retouch_lip_size,
        action = PhotoEditorAction.RETOUCH,
        iconResId = R.drawable.ic_pe_retouch_lip_size,
        effectType = EffectType.RETOUCH,
        jsConfigKey = "FaceMorph.lips(%S)",
    )
)
