/*
 * Names the two timeline modes: single and multi.
 */
package com.fenriro.sdk.veui.data

internal enum class TimelineMode {
    SINGLE,

    MULTI,
}
