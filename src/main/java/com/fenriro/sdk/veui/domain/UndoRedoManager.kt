/*
 * Keeps two LIFO stacks of editing actions: adding pushes onto the undo stack and drops redo
 * history, undo moves the top action to the redo stack, and redo moves it back. The manager only
 * moves actions and returns them; it never invokes their commands, so callers run them.
 */
package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.veui.ext.debugPretty

import java.util.Stack

/**
 * Manages List of timeline [Action]s to provide timeline editing actions and states.
 */
class UndoRedoManager {

    /**
     * The top of each stack is the action that the next undo or redo call will move.
     */
    private val undoStack = Stack<Action>()
    private val redoStack = Stack<Action>()

    fun getState(): State {
        return State(
            canUndo = undoStack.isNotEmpty(),
            canRedo = redoStack.isNotEmpty()
        )
    }

    /**
     * Clearing redo means that a new edit made after undoing makes the undone actions unreachable.
     */
    fun add(action: Action) {
        undoStack.push(action)
        redoStack.clear()
    }

    /**
     * Returns the action that undo would move next, without moving it, or null when the undo stack
     * is empty.
     */
    fun lastUndo(): Action? {
        return if (undoStack.isEmpty()) null
        else undoStack.peek()
    }

    /**
     * Returns the moved action, or null with nothing changed when the undo stack is empty.
     */
    fun undo(): Action? {
        if (undoStack.isNotEmpty()) {
            val action = undoStack.pop()
            redoStack.push(action)
            return action
        } else {
            return if (undoStack.isEmpty()) {
                null
            } else {
                undoStack.peek()
            }
        }
    }

    /**
     * Mirrors undo: returns the action moved back to the undo stack, or null when there is nothing
     * to redo.
     */
    fun redo(): Action? {
        if (redoStack.isNotEmpty()) {
            val action = redoStack.pop()
            undoStack.push(action)
            return action
        } else {
            return if (redoStack.isEmpty()) {
                null
            } else {
                redoStack.peek()
            }
        }
    }

    fun clear() {
        undoStack.clear()
        redoStack.clear()
    }

    fun debugPretty(): String {
        return "\n Undo actions count = ${undoStack.size}${undoStack.debugPretty()}, \n Redo actions count = ${redoStack.size} ${redoStack.debugPretty()}"
    }

    /**
     * Lists actions from the bottom (index 0, the oldest) to the top, using each Action's
     * toString.
     */
    private fun Stack<Action>.debugPretty(): String {
        if (this.isEmpty()) return "\n\t[]"
        return toList().mapIndexed { index, action -> "\n\t $index -> $action" }.joinToString()
    }

    /**
     * Pairs an optional effect with closures that revert and reapply the edit; toString shows only
     * the effect.
     */
    data class Action(
        val effect: TimedEffect?,
        val undoCommand: () -> Unit,
        val redoCommand: () -> Boolean,
    ) {
        override fun toString(): String {
            return effect?.debugPretty() ?: "no effect"
        }
    }

    data class State(
        val canUndo: Boolean,
        val canRedo: Boolean,
    )

    private companion object {
        private const val TAG = "UndoRedoManager"
    }

}
