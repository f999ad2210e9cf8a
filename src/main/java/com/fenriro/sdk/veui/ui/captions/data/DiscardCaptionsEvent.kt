package com.fenriro.sdk.veui.ui.captions.data

/** Told to the sheet when caption changes are dropped; discardAll when every caption goes. */
internal data class DiscardCaptionsEvent(val discardAll: Boolean)
