package com.fenriro.sdk.core.effects

import com.fenriro.sdk.arcloud.data.source.model.ArEffect

/**
 * An AR effect or colour filter in a list where one can be checked; [downloading] while it is
 * being downloaded.
 */
data class CheckableArEffect(
    val arEffect: ArEffect,
    val checked: Boolean,
    var downloading: Boolean
)
