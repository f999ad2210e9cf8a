package com.fenriro.sdk.core.media.gallery

/**
 * Provides the media items of the device gallery.
 */
interface SimpleMediaDataProvider
