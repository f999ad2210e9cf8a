package com.fenriro.sdk.ve.domain

/**
 * Where the video creation flow was started from. Stored in sessions by its name.
 */
enum class EntryPoint {
    CAMERA,
    PIP,
    GALLERY,
    TRIMMER,
    EDITOR,
    DRAFTS;

    companion object {
        /**
         * Unknown or missing names give CAMERA.
         */
        fun fromString(value: String?): EntryPoint =
            values().firstOrNull { it.name == value } ?: CAMERA
    }
}

val EntryPoint.isDrafts: Boolean
    get() = this == EntryPoint.DRAFTS
