/*
 * Holds a duration value together with a flag that marks it as valid or not.
 */
package com.fenriro.sdk.veui.domain

data class DurationStatus(val valueMs: Long, val isValid: Boolean)
