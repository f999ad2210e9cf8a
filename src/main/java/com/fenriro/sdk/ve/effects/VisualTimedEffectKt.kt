/*
 * Filters lists of timed effects by timeline position or by drawable type, and each list helper
 * applies the matching single-effect predicate below.
 */
@file:JvmName("VisualTimedEffectKt")

package com.fenriro.sdk.ve.effects

fun List<TimedEffect>.inRange(fromMs: Long, toMs: Long): List<TimedEffect> {
    return filter { it.inRange(fromMs, toMs) }
}

fun List<TimedEffect>.startsFrom(fromMs: Long): List<TimedEffect> {
    return filter { it.startsFrom(fromMs) }
}

fun List<TimedEffect>.byDrawType(type: Int): List<TimedEffect> {
    return filter { it.sameType(type) }
}

/**
 * Keeps effects that start before toMs and either start at or after fromMs or are still running at
 * fromMs. For example, start 1000 and duration 500 is kept for the window 1200 to 2000.
 */
fun TimedEffect.inRange(fromMs: Long, toMs: Long): Boolean {
    return (startOnTimelineMs >= fromMs || fromMs < startOnTimelineMs + effectDurationMs) && startOnTimelineMs < toMs
}

fun TimedEffect.startsFrom(fromMs: Long): Boolean {
    return startOnTimelineMs >= fromMs
}

/**
 * Effects other than VisualTimedEffect never match.
 */
fun TimedEffect.sameType(type: Int): Boolean {
    return this is VisualTimedEffect && drawable.type == type
}
