/*
 * Keeps a linear undo/redo history of records with a cursor index, where -1 means before the first
 * record. addRecord drops any redo tail, appends and moves the cursor to the end, while
 * undoChanges and redoChanges step the cursor within bounds and return the record under it.
 * undoRedoState only updates after initObservers starts collecting.
 */
package com.fenriro.sdk.pe.editor.data.repositories

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PhotoEditorHistoryRepository {
    val records: MutableStateFlow<List<HistoryRecord>> = MutableStateFlow(emptyList())
    /**
     * At -1 no record is current, so undoing back to here yields a blank HistoryRecord.
     */
    val recordIndex: MutableStateFlow<Int> = MutableStateFlow(INDEX_NO_HISTORY)

    private val _undoRedoState = MutableStateFlow(UndoRedoState())
    val undoRedoState: StateFlow<UndoRedoState>
        get() = _undoRedoState

    fun initObservers(coroutineScope: CoroutineScope) {
        coroutineScope.launch {
            // Example: index 1 with three records enables both undo and redo.
            recordIndex.combine(records) { index, list -> index to list }.collect { (index, tracks) ->
                _undoRedoState.emit(
                    UndoRedoState(
                        isUndoAvailable = index > INDEX_NO_HISTORY,
                        isRedoAvailable = index < tracks.size - 1
                    )
                )
            }
        }
    }

    suspend fun undoChanges(): HistoryRecord {

        if (recordIndex.value > INDEX_NO_HISTORY) {
            recordIndex.emit(recordIndex.value - 1)
        }

        // At index -1 getOrNull finds nothing, so a default HistoryRecord is returned.
        return getCurrentRecord()
    }

    suspend fun redoChanges(): HistoryRecord {

        if (recordIndex.value < records.value.size - 1) {
            recordIndex.emit(recordIndex.value + 1)
        }

        return getCurrentRecord()
    }

    fun addRecord(record: HistoryRecord) {
        // Drop records after the current position before appending a new one
        if (recordIndex.value < records.value.size - 1) {
            // Every record has been undone, so the whole list is discarded.
            if (recordIndex.value == INDEX_NO_HISTORY) {
                records.tryEmit(emptyList())
            } else {
                records.update {
                    // Example: index 1 of four records keeps the first two.
                    it.subList(0, recordIndex.value + 1)
                }
            }
        }

        records.update {
            it + record
        }

        // The cursor moves to the new last record, so redo becomes unavailable.
        recordIndex.tryEmit(records.value.size - 1)
    }

    private fun getCurrentRecord() = records.value.getOrNull(recordIndex.value) ?: HistoryRecord()

    companion object {
        private const val INDEX_NO_HISTORY = -1
    }

    class UndoRedoState(
        val isUndoAvailable: Boolean = false,
        val isRedoAvailable: Boolean = false
    )
}
