package com.fenriro.sdk.core.data

/**
 * Told when the media content of the device changes.
 */
interface MediaContentChangeListener
