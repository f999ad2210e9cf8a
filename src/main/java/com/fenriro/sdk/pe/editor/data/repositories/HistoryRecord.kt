/*
 * Snapshot of editor state: the applied effects as an ordered list, plus sets of actions, effect
 * types, retouch effects and text overlays. Each field defaults to empty.
 */
package com.fenriro.sdk.pe.editor.data.repositories

import com.fenriro.sdk.pe.editor.data.EffectType
import com.fenriro.sdk.pe.editor.data.PhotoEditorAction
import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffect
import com.fenriro.sdk.pe.editor.data.TextEffectData

data class HistoryRecord(
    val effects: List<PhotoEditorActionEffect> = listOf(),
    val actions: Set<PhotoEditorAction> = setOf(),
    val types: Set<EffectType> = setOf(),
    val retouchEffects: Set<PhotoEditorActionEffect> = setOf(),
    val textEffectData: Set<TextEffectData> = setOf()
)
