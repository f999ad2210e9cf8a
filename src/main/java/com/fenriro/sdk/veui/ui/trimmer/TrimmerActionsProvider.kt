package com.fenriro.sdk.veui.ui.trimmer

/**
 * Provides the actions the trimmer offers on its videos.
 */
interface TrimmerActionsProvider
