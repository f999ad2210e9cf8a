package com.fenriro.sdk.veui.domain

/** Who an interaction view is shown to: its author edits it. */
enum class InteractionRole {
    AUTHOR
}
