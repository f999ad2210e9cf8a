package com.fenriro.sdk.pe.editor.data

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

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
