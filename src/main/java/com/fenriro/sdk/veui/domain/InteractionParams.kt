package com.fenriro.sdk.veui.domain

/**
 * What an interaction on the video says: a poll's question and two answers, or one interest.
 */
sealed class InteractionParams {

    data class Poll(
        val question: String,
        val positiveAnswer: String,
        val negativeAnswer: String
    ) : InteractionParams()

    data class Interest(val interest: InterestData) : InteractionParams()
}
