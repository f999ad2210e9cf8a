package com.fenriro.sdk.veui.ui.editor.v2

/**
 * Does nothing. Needed for confirmation dialog.
 */
private val NoOpFirstAction = {}
