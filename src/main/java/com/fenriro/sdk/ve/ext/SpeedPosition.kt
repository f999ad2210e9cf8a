package com.fenriro.sdk.ve.ext

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import kotlin.math.roundToLong

/**
 * Converts a position on the normal timeline (ms) to the timeline as played with the speed
 * effects. Where effects overlap the last one in the list wins; elsewhere the speed is 1.
 * Example: one effect 1000..3000 at speed 2 gives 2000 for 3000 and 3000 for 4000.
 */
fun Iterable<SpeedTimedEffect>.getSpeedPosition(positionMs: Long): Long =
    normalToSpeed(positionMs.toDouble()).roundToLong()

/**
 * Played length of positionMs of normal time starting at offsetMs. Example: with the effect above,
 * 2000 from 1000 gives 1000.
 */
fun Iterable<SpeedTimedEffect>.getSpeedPosition(positionMs: Long, offsetMs: Long): Long =
    getSpeedPosition(offsetMs + positionMs) - getSpeedPosition(offsetMs)

/**
 * Same as getSpeedPosition(Long) for a position in seconds, kept to the microsecond.
 */
fun Iterable<SpeedTimedEffect>.getSpeedPosition(positionSec: Rational): Rational =
    secondsOf(normalToSpeed(positionSec.toDouble() * MS_IN_SEC) / MS_IN_SEC)

/**
 * The inverse of getSpeedPosition: the normal timeline position, in seconds, of a position on the
 * played timeline. Example: with the effect above, 2 s give 3 s.
 */
fun Iterable<SpeedTimedEffect>.getNormalPosition(positionSec: Rational): Rational =
    secondsOf(speedToNormal(positionSec.toDouble() * MS_IN_SEC) / MS_IN_SEC)

private const val MS_IN_SEC = 1000.0
private const val US_IN_SEC = 1_000_000L

private fun secondsOf(seconds: Double): Rational = Rational((seconds * US_IN_SEC).roundToLong(), US_IN_SEC)

/**
 * Speed of the normal timeline span from..to: the last effect covering all of it, otherwise 1.
 */
private fun Iterable<SpeedTimedEffect>.speedOf(from: Double, to: Double): Float =
    lastOrNull { it.startTotal <= from && to <= it.endTotal && it.speedValue > 0f }?.speedValue ?: 1f

/**
 * Start and end points of the effects from 0 on, sorted.
 */
private fun Iterable<SpeedTimedEffect>.boundaries(): List<Double> =
    flatMap { listOf(it.startTotal.toDouble(), it.endTotal.toDouble()) }
        .filter { it > 0.0 }
        .distinct()
        .sorted()

internal fun Iterable<SpeedTimedEffect>.normalToSpeed(position: Double): Double {
    if (position <= 0.0) return position
    val points = listOf(0.0) + boundaries().filter { it < position } + position
    return points.zipWithNext().sumOf { (from, to) -> (to - from) / speedOf(from, to) }
}

internal fun Iterable<SpeedTimedEffect>.speedToNormal(speedPosition: Double): Double {
    if (speedPosition <= 0.0) return speedPosition
    var remaining = speedPosition
    var from = 0.0
    for (to in boundaries()) {
        val speed = speedOf(from, to)
        val played = (to - from) / speed
        if (remaining <= played) return from + remaining * speed
        remaining -= played
        from = to
    }
    return from + remaining
}
