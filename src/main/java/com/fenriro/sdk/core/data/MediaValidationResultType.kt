package com.fenriro.sdk.core.data

/**
 * Result of checking a media item before it is offered for editing.
 */
enum class MediaValidationResultType {
    VALID_FILE,
    BROKEN_FILE,
    UNSUPPORTED_FORMAT,

    /**
     * The camera entry of the gallery rather than a file.
     */
    CAMERA
}
