/*
 * Builds fixed lists of PhotoEditorActionEffectType entries for the makeup and effects groups;
 * each entry carries a label resource, an EffectType and a script string as resetCallJS.
 * @file:JvmName sets the Java class name for these top-level functions.
 */
@file:JvmName("PhotoEditorActionEffectTypeKt")

package com.fenriro.sdk.pe.editor.data

import com.fenriro.sdk.pe.R

/**
 * Each call builds a new three-entry list in LOOKS, LIPS, EYES order.
 */
fun getMakeupList() = listOf(
    PhotoEditorActionEffectType(
        R.string.editor_makeup_looks,
        EffectType.LOOKS,
        "Makeup.clear()"
    ),
    PhotoEditorActionEffectType(
        R.string.editor_makeup_lips,
        EffectType.LIPS,
        "Lips.clear()"
    ),
    PhotoEditorActionEffectType(
        R.string.editor_makeup_eyes,
        EffectType.EYES,
        "Eyes.clear()"
    )
)

/**
 * The overlays entry's script calls disable() where the other entries call clear().
 */
fun getEffectsList() = listOf(
    PhotoEditorActionEffectType(
        R.string.editor_effects_filters,
        EffectType.FILTERS,
        "Filter.clear()"
    ),
    PhotoEditorActionEffectType(
        R.string.editor_effects_backdrop,
        EffectType.BACKDROP,
        "Background.clear()"
    ),
    PhotoEditorActionEffectType(
        R.string.editor_effects_overlays,
        EffectType.OVERLAYS,
        "Foreground.disable()"
    )
)

/**
 * Same three types, in the same order, as getMakeupList, without labels or scripts.
 */
fun getMakeupEffectTypes() = listOf(EffectType.LOOKS, EffectType.LIPS, EffectType.EYES)
