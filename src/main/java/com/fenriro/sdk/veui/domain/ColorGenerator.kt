package com.fenriro.sdk.veui.domain

/**
 * Gives colours to what the editor shows in colour of its own choosing.
 */
interface ColorGenerator
