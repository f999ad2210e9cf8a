/*
 * Keeps the photo editor's applied state as flows: an ordered list of effects, sets of applied
 * actions, effect types and retouch effects, and a set of text effects. Each public change first
 * filters or appends to appliedEffects, then updates the matching sets, then calls updateRecords
 * to pass a HistoryRecord snapshot to photoEditorHistoryRepository. Undo and redo take a
 * HistoryRecord from that repository and emit its five fields back into the flows. Selected
 * effects and selected types are held here too, but snapshots leave them out. initObservers passes
 * a coroutine scope on to the history repository.
 */
package com.fenriro.sdk.pe.editor.data.repositories

import com.fenriro.sdk.pe.editor.data.EffectType
import com.fenriro.sdk.pe.editor.data.PhotoEditorAction
import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffect
import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffectType
import com.fenriro.sdk.pe.editor.data.TextEffectData
import com.fenriro.sdk.pe.editor.data.getAutoRetouchEffect
import com.fenriro.sdk.pe.editor.data.getMakeupEffectTypes
import com.fenriro.sdk.pe.editor.data.getRetouchEffectsList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

class PhotoEditorRepository() {
    /**
     * Set semantics: adding an action that is already present changes nothing, so an action stays
     * listed until no effect with it remains.
     */
    private val _appliedActions = MutableStateFlow<Set<PhotoEditorAction>>(setOf())
    private val _appliedTypes = MutableStateFlow<Set<EffectType>>(setOf())
    /**
     * Holds retouch effects apart from _appliedTypes, including the combined "Retouch/Auto" entry
     * that updateRetouchEffects may create.
     */
    private val _appliedRetouchEffects = MutableStateFlow<Set<PhotoEditorActionEffect>>(setOf())
    private val _checkedRetouchEffect = MutableStateFlow<PhotoEditorActionEffect?>(null)
    private val _checkedAdjustEffect = MutableStateFlow<PhotoEditorActionEffect?>(null)
    val photoEditorHistoryRepository = PhotoEditorHistoryRepository()

    /**
     * Kept in the order effects were applied, so lookups with lastOrNull find the most recently
     * applied effect for an id.
     */
    val appliedEffects = MutableStateFlow<List<PhotoEditorActionEffect>>(listOf())
    val appliedTextEffects = MutableStateFlow<Set<TextEffectData>>(setOf())
    /**
     * True when either effects or text effects are non-empty; both upstreams are state flows with
     * initial values, so combine emits straight away.
     */
    val containEffects = appliedEffects.map { it.isNotEmpty() }.combine(appliedTextEffects.map { it.isNotEmpty() }) { containEffects, containTextEffects ->
        containEffects || containTextEffects
    }

    val undoRedoState = photoEditorHistoryRepository.undoRedoState
    val appliedActions: Flow<Set<PhotoEditorAction>> get() = _appliedActions
    val appliedTypes: Flow<Set<EffectType>> get() = _appliedTypes
    val appliedRetouchEffects: StateFlow<Set<PhotoEditorActionEffect>> get() = _appliedRetouchEffects
    val checkedRetouchEffect: Flow<PhotoEditorActionEffect?> get() = _checkedRetouchEffect
    val checkedAdjustEffect: Flow<PhotoEditorActionEffect?> get() = _checkedAdjustEffect

    /**
     * Plain properties rather than flows, so a change here is not pushed to collectors.
     */
    var checkedEffectsType: PhotoEditorActionEffectType? = null
    var checkedMakeupType: PhotoEditorActionEffectType? = null

    fun initObservers(coroutineScope: CoroutineScope) {
        photoEditorHistoryRepository.initObservers(coroutineScope)
    }

    suspend fun undoChanges() {
        val savedState = photoEditorHistoryRepository.undoChanges()
        applySavedState(savedState)
    }

    suspend fun redoChanges() {
        val savedState = photoEditorHistoryRepository.redoChanges()
        applySavedState(savedState)
    }

    /**
     * Emits the flows one at a time, so a collector of one flow may briefly see it out of step
     * with the others.
     */
    private suspend fun applySavedState(savedState: HistoryRecord) {
        appliedEffects.emit(savedState.effects)
        _appliedActions.emit(savedState.actions)
        _appliedTypes.emit(savedState.types)
        _appliedRetouchEffects.emit(savedState.retouchEffects)
        appliedTextEffects.emit(savedState.textEffectData)
    }


    /**
     * A retouch effect is skipped, and no history record is made, when the last stored effect with
     * the same id has the same currentValue. Other effects are always applied. Retouch and adjust
     * effects replace only the entry with the same effectId. Any other effect replaces every
     * effect of its effectType, so only one of each such type stays applied.
     */
    fun addAppliedEffect(photoEditorActionEffect: PhotoEditorActionEffect) {
        val appliedEffect = appliedEffects.value.lastOrNull { it.effectId == photoEditorActionEffect.effectId }
        if (photoEditorActionEffect.action != PhotoEditorAction.RETOUCH || appliedEffect?.currentValue != photoEditorActionEffect.currentValue) {
            if (photoEditorActionEffect.action == PhotoEditorAction.RETOUCH) {
                filterAppliedEffects { it.effectId != photoEditorActionEffect.effectId }
                filterAppliedRetouchEffects { it.effectId != photoEditorActionEffect.effectId }
            } else if (photoEditorActionEffect.effectType == EffectType.ADJUST) {
                filterAppliedEffects { it.effectId != photoEditorActionEffect.effectId }
            } else {
                filterAppliedEffects { it.effectType != photoEditorActionEffect.effectType }
            }
            appliedEffects.update { it + photoEditorActionEffect }
            _appliedActions.update {
                it + photoEditorActionEffect.action
            }
            // Retouch effects go to the retouch set instead of _appliedTypes, and that set may
            // then gain or lose the auto entry.
            if (photoEditorActionEffect.effectType != EffectType.RETOUCH) {
                _appliedTypes.update { it + photoEditorActionEffect.effectType }
            } else {
                updateRetouchEffects(photoEditorActionEffect)
            }
            updateRecords()
        }
    }

    /**
     * Combines manual retouch values into an auto value. Example: manual ids A and B both at 0.3
     * give a "Retouch/Auto" copy at 0.3, added only to the retouch set. If B then moves to 0.5,
     * the auto entry is removed from both the retouch set and appliedEffects.
     */
    private fun updateRetouchEffects(photoEditorActionEffect: PhotoEditorActionEffect) {
        if (photoEditorActionEffect.effectId != "Retouch/Auto") {
            // addAppliedEffect has already removed the old entry with this id, so the lastOrNull
            // below sees the new value.
            val retouchEffects = _appliedRetouchEffects.value + photoEditorActionEffect
            val manualRetouchIds = getRetouchEffectsList().filter { it.effectId != "Retouch/Auto" }.map { it.effectId }.toSet()
            val lastRetouchEffectsValueSet = manualRetouchIds.map {
                retouchEffects.lastOrNull { effect -> effect.effectId == it }?.currentValue
            }
            // A null means some manual id has never been applied. If the manual id list is empty,
            // the value set is empty and has size 0, so no auto effect is made.
            if (lastRetouchEffectsValueSet.all { it != null } && lastRetouchEffectsValueSet.toSet().size == 1) {
                val copy = getAutoRetouchEffect().copy(
                    currentValue = lastRetouchEffectsValueSet.first() ?: error("Retouch effect value can't be null.")
                )
                _appliedRetouchEffects.update {
                    it + copy + photoEditorActionEffect
                }
            } else {
                _appliedRetouchEffects.update {
                    it.filter { effect -> effect.effectId != "Retouch/Auto" }.toSet() + photoEditorActionEffect
                }
                filterAppliedEffects { it.effectId != "Retouch/Auto" }
            }
        } else {
            _appliedRetouchEffects.update {
                it + photoEditorActionEffect
            }
        }
    }

    /**
     * Compares only the first list item's value with the last applied auto value and skips the
     * change when they match. Otherwise the list replaces the whole retouch set and is appended to
     * appliedEffects, after earlier entries with the same ids are removed.
     */
    fun addAutoRetouchEffect(photoEditorActionEffectsList: List<PhotoEditorActionEffect>) {
        val autoRetouchApplied = appliedEffects.value.lastOrNull { it.effectId == "Retouch/Auto" }?.currentValue
        if (autoRetouchApplied != photoEditorActionEffectsList.firstOrNull()?.currentValue) {
            val setOfIds = photoEditorActionEffectsList.map { it.effectId }.toSet()
            filterAppliedEffects { !setOfIds.contains(it.effectId) }
            _appliedRetouchEffects.update {
                photoEditorActionEffectsList.toSet()
            }
            appliedEffects.update { it + photoEditorActionEffectsList }
            _appliedActions.update {
                (it + PhotoEditorAction.RETOUCH)
            }
            _appliedTypes.update {
                it + photoEditorActionEffectsList.map { effect -> effect.effectType }
            }
            updateRecords()
        }
    }

    /**
     * Does nothing, and makes no history record, when no effect of type RETOUCH is applied.
     */
    fun removeAllRetouchEffects() {
        if (appliedEffects.value.lastOrNull { it.effectType == EffectType.RETOUCH } != null) {
            filterAppliedEffects { it.action != PhotoEditorAction.RETOUCH }
            _appliedRetouchEffects.update {
                emptySet()
            }
            _appliedActions.update {
                (it - PhotoEditorAction.RETOUCH)
            }
            _appliedTypes.update {
                (it - EffectType.RETOUCH)
            }
            updateRecords()
        }
    }

    /**
     * Text effects are keyed by id, so adding one with an existing id replaces it.
     */
    fun addTextEffect(effectData: TextEffectData) {
        appliedTextEffects.update {
            (it.filter { effect -> effect.id != effectData.id }.toSet() + effectData)
        }
        updateRecords()
    }

    fun removeTextEffect(effectData: TextEffectData) {
        appliedTextEffects.update {
            (it.filter { effect -> effect.id != effectData.id }.toSet())
        }
        updateRecords()
    }

    /**
     * Matches by effectId only; the found entry may differ from the argument in other fields.
     */
    fun removeEffectIfApplied(photoEditorActionEffect: PhotoEditorActionEffect) {
        if (appliedEffects.value.firstOrNull { it.effectId == photoEditorActionEffect.effectId } != null) {
            removeAppliedEffect(photoEditorActionEffect)
        }
    }

    /**
     * Removing a retouch effect also drops "Retouch/Auto" from both appliedEffects and the retouch
     * set.
     */
    private fun removeAppliedEffect(photoEditorActionEffect: PhotoEditorActionEffect) {
        if (photoEditorActionEffect.effectType != EffectType.RETOUCH) {
            filterAppliedEffects { it.effectId != photoEditorActionEffect.effectId }
        } else {
            filterAppliedEffects { it.effectId != photoEditorActionEffect.effectId && it.effectId != "Retouch/Auto" }
        }

        // Check if there are no more occurrences of this action in list.
        if (!appliedEffects.value.any { it.action == photoEditorActionEffect.action }) {
            _appliedActions.update {
                it - photoEditorActionEffect.action
            }
        }
        // A non-retouch type is dropped from _appliedTypes only when no remaining effect has it;
        // retouch removals change the retouch set instead.
        if (photoEditorActionEffect.effectType != EffectType.RETOUCH) {
            if (!appliedEffects.value.any { effect -> effect.effectType == photoEditorActionEffect.effectType }) {
                _appliedTypes.update {
                    it - photoEditorActionEffect.effectType
                }
            }
        } else {
            _appliedRetouchEffects.update {
                (it.filter { effect -> effect.effectId != photoEditorActionEffect.effectId && effect.effectId != "Retouch/Auto" }.toSet())
            }
        }
        updateRecords()
    }

    /**
     * The action comes from the first match before filtering. A type is removed and a record is
     * made even when no effect of that type was applied.
     */
    fun removeAppliedEffectByType(type: PhotoEditorActionEffectType) {
        val foundEffect = appliedEffects.value.firstOrNull { it.effectType == type.effectType }
        val action = foundEffect?.action
        filterAppliedEffects { it.effectType != type.effectType }
        if (action != null) {
            if (!appliedEffects.value.any { it.action == action }) {
                _appliedActions.update {
                    it - action
                }
            }
        }
        _appliedTypes.update {
            it - type.effectType
        }
        updateRecords()
    }

    /**
     * Removes by action and always makes a history record.
     */
    fun removeAdjustEffects() {
        filterAppliedEffects { it.action != PhotoEditorAction.ADJUST }
        _appliedActions.update {
            it - PhotoEditorAction.ADJUST
        }
        updateRecords()
    }

    /**
     * tryEmit on a MutableStateFlow always succeeds. A record is made even when nothing was
     * removed.
     */
    fun removeRetouchEffects() {
        filterAppliedEffects { it.action != PhotoEditorAction.RETOUCH }
        _appliedActions.update {
            it - PhotoEditorAction.RETOUCH
        }
        _appliedRetouchEffects.tryEmit(emptySet())
        updateRecords()
    }

    /**
     * Selections are not part of HistoryRecord, so undo and redo leave them unchanged.
     */
    fun setSelectedRetouchEffect(effect: PhotoEditorActionEffect) {
        _checkedRetouchEffect.value = effect
    }

    fun setSelectedAdjustEffect(effect: PhotoEditorActionEffect) {
        _checkedAdjustEffect.value = effect
    }

    /**
     * Reads each flow's current value, so it must run after all updates for a change have
     * finished.
     */
    private fun updateRecords() {
        photoEditorHistoryRepository.addRecord(
            HistoryRecord(
                appliedEffects.value,
                _appliedActions.value,
                _appliedTypes.value,
                _appliedRetouchEffects.value,
                appliedTextEffects.value
            )
        )
    }

    /**
     * Makeup types and other types are stored separately, so each kind keeps its own selection.
     */
    fun setSelectedEffectType(effectType: PhotoEditorActionEffectType) {
        if (getMakeupEffectTypes().contains(effectType.effectType)) {
            checkedMakeupType = effectType
        } else {
            checkedEffectsType = effectType
        }
    }

    /**
     * Keeps the effects for which block returns true, preserving their order.
     */
    private fun filterAppliedEffects(block: (PhotoEditorActionEffect) -> Boolean) {
        appliedEffects.update { list ->
            list.filter(block)
        }
    }

    /**
     * Same as filterAppliedEffects, but for the retouch set.
     */
    private fun filterAppliedRetouchEffects(block: (PhotoEditorActionEffect) -> Boolean) {
        _appliedRetouchEffects.update { effects ->
            effects.filter(block).toSet()
        }
    }
}
