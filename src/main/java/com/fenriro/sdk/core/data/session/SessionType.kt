package com.fenriro.sdk.core.data.session

/**
 * The screen a stored session belongs to.
 */
enum class SessionType {
    CAMERA,
    TRIMMER,
    EDITOR
}
