package com.fenriro.sdk.veui.ui.interaction

import com.fenriro.sdk.veui.domain.InterestData

/**
 * The interests suggested for [query], or why there are none.
 */
sealed class InterestResult {
    abstract val query: String

    data class Success(override val query: String, val interests: List<InterestData>) : InterestResult()

    data class Failure(override val query: String, val message: String?) : InterestResult()
}
