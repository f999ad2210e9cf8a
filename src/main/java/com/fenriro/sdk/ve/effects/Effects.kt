/*
 * Keeps timed effects in three stacks (visual, speed and autocut) and supports lookup, removal by
 * drawable type or UUID, filtering and copying. The put method never adds to the autocut stack.
 * The removeByType, filter and deepCopy methods return new Effects objects, while the other
 * removal methods change the stacks in place.
 */
package com.fenriro.sdk.ve.effects

import android.os.Parcelable
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import java.util.Stack
import java.util.UUID

/**
 * Holds visual, speed and autocut effects in separate stacks.
 */
@kotlinx.parcelize.Parcelize
data class Effects(
    val visualStack: Stack<VisualTimedEffect> = Stack(),
    val speedStack: Stack<SpeedTimedEffect> = Stack(),
    val autocutStack: Stack<VisualTimedEffect> = Stack()
) : Parcelable {

    /**
     * Builds new stacks holding the same elements, then removes entries with a matching type from
     * the visual and speed copies only, so the receiver stays unchanged.
     */
    fun removeByType(drawType: Int): Effects =
        Effects(
            Stack<VisualTimedEffect>().apply { addAll(visualStack) },
            Stack<SpeedTimedEffect>().apply { addAll(speedStack) },
            Stack<VisualTimedEffect>().apply { addAll(autocutStack) }
        ).also {
            it.visualStack.removeAll { timedEffect -> timedEffect.drawable.type == drawType }
            it.speedStack.removeAll { timedEffect -> timedEffect.drawable.type == drawType }
        }

    fun removeVisualByType(type: Int) {
        visualStack.removeAll { timedEffect -> timedEffect.drawable.type == type }
    }

    fun isEmpty(): Boolean {
        return visualStack.isEmpty() && speedStack.isEmpty() && autocutStack.isEmpty()
    }

    fun clear() {
        visualStack.clear()
        speedStack.clear()
    }

    /**
     * Effects are routed by the class of their drawable, and an effect whose drawable is neither
     * visual nor speed is ignored.
     */
    fun put(effects: List<TypedTimedEffect<*>>) = effects.forEach { ef ->
        when (ef.drawable) {
            is VisualEffectDrawable -> visualStack.push(ef as VisualTimedEffect)
            is SpeedEffectDrawable -> speedStack.push(ef as SpeedTimedEffect)
            else -> {
            }
        }
    }

    /**
     * Kept entries stay in their original order, and the autocut stack is passed on as it is.
     */
    fun filter(predicate: (TypedTimedEffect<*>) -> Boolean): Effects {
        val newVisualStack = Stack<VisualTimedEffect>().also { newStack ->
            visualStack.forEach {
                if (predicate(it)) {
                    newStack.add(it)
                }
            }
        }
        val newSpeedStack = Stack<SpeedTimedEffect>().also { newStack ->
            speedStack.forEach {
                if (predicate(it)) {
                    newStack.add(it)
                }
            }
        }
        return Effects(newVisualStack, newSpeedStack, autocutStack)
    }

    /**
     * Matches either the drawable UUID or the stable UUID and checks the visual stack before the
     * speed stack.
     */
    fun getEffect(uuid: UUID): TypedTimedEffect<*>? {
        return visualStack.find { it.provideUuid() == uuid || it.stableUuid.uuid == uuid }
            ?: speedStack.find { it.provideUuid() == uuid || it.stableUuid.uuid == uuid }
    }

    /**
     * Returns false if no visual effect has type 0; otherwise it removes by that effect's UUID.
     */
    fun removeLut(): Boolean {
        var result = false
        // LUT effects have draw type 0
        visualStack.firstOrNull { it.drawable.type == 0 }?.let {
            val uuid = it.provideUuid()
            result = removeEffect(uuid)
        }
        return result
    }

    /**
     * A match in the visual stack returns true at once, so the speed stack is searched only when
     * nothing visual matched.
     */
    fun removeEffect(uuid: UUID): Boolean {
        return if (visualStack.removeAll { it.provideUuid() == uuid || it.stableUuid.uuid == uuid }) true
        else speedStack.removeAll { it.provideUuid() == uuid || it.stableUuid.uuid == uuid }
    }

    /**
     * Each stack is copied to a list and pushed bottom to top, so the new stacks keep the original
     * order.
     */
    fun deepCopy(): Effects {
        val autocutStackCopy = autocutStack.toList()
        val visualStackCopy = visualStack.toList()
        val speedStackCopy = speedStack.toList()
        return Effects().apply {
            autocutStackCopy.forEach {
                this.autocutStack.push(it)
            }
            visualStackCopy.forEach {
                this.visualStack.push(it)
            }
            speedStackCopy.forEach {
                this.speedStack.push(it)
            }
        }
    }
}
