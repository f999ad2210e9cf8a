package com.fenriro.sdk.core.params

import org.json.JSONObject

/**
 * Text shown by an AR mask that displays text.
 */
data class TextOnMaskInfo(
    val text: String
)

/**
 * The message passed to the effect's script for [info].
 */
fun getEffectPlayerMessage(info: TextOnMaskInfo): String =
    JSONObject().put("text", info.text).toString()
