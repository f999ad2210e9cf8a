package com.fenriro.sdk.core.domain

/**
 * An exact fraction [num] / [den], kept reduced with a positive denominator; used for audio
 * timestamps in seconds.
 */
class Rational(num: Long = 0L, den: Long = 1L) : Comparable<Rational> {

    val num: Long
    val den: Long

    init {
        require(den != 0L) { "Denominator is zero" }
        val divisor = gcd(kotlin.math.abs(num), kotlin.math.abs(den)).coerceAtLeast(1L)
        val sign = if (den < 0) -1 else 1
        this.num = sign * num / divisor
        this.den = sign * den / divisor
    }

    operator fun plus(other: Rational): Rational {
        val common = lcm(den, other.den)
        return Rational(num * (common / den) + other.num * (common / other.den), common)
    }

    operator fun minus(other: Rational): Rational {
        val common = lcm(den, other.den)
        return Rational(num * (common / den) - other.num * (common / other.den), common)
    }

    operator fun times(other: Rational): Rational {
        // Cross-reducing first keeps the products small.
        val g1 = gcd(kotlin.math.abs(num), other.den).coerceAtLeast(1L)
        val g2 = gcd(kotlin.math.abs(other.num), den).coerceAtLeast(1L)
        return Rational((num / g1) * (other.num / g2), (den / g2) * (other.den / g1))
    }

    /**
     * The value rounded toward zero.
     */
    fun intValue(): Int = (num / den).toInt()

    fun toDouble(): Double = num.toDouble() / den

    override fun compareTo(other: Rational): Int {
        val common = lcm(den, other.den)
        return (num * (common / den)).compareTo(other.num * (common / other.den))
    }

    override fun equals(other: Any?): Boolean =
        other is Rational && num == other.num && den == other.den

    override fun hashCode(): Int = 31 * num.hashCode() + den.hashCode()

    override fun toString(): String = "$num/$den"

    private companion object {
        fun gcd(a: Long, b: Long): Long {
            var x = a
            var y = b
            while (y != 0L) {
                val t = x % y
                x = y
                y = t
            }
            return x
        }

        fun lcm(a: Long, b: Long): Long = a / gcd(a, b) * b
    }
}
