package com.fenriro.sdk.core.domain

/**
 * How the editor saves drafts when the user goes on to export.
 */
enum class DraftConfig {
    /**
     * Drafts are not saved.
     */
    DISABLED,

    /**
     * The user is asked whether to save the draft.
     */
    ENABLED_ASK_TO_SAVE,

    /**
     * The user is asked whether to save the draft instead of exporting.
     */
    ENABLED_ASK_IF_SAVE_NOT_EXPORT,

    /**
     * The draft is saved without asking.
     */
    ENABLED_SAVE_BY_DEFAULT
}
