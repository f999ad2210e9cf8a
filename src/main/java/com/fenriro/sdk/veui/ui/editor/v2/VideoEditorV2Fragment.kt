package com.fenriro.sdk.veui.ui.editor.v2

/**
 * Prefix for log tags, so "${LOG_TAG_EDITOR_V2}EditorFragment" gives "VEV2EditorFragment".
 */
const val LOG_TAG_EDITOR_V2: String = "VEV2"

private const val SUPPORTS_UNDO_REDO = false
