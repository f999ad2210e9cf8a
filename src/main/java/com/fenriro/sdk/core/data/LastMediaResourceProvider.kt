package com.fenriro.sdk.core.data

/**
 * Provides the most recent media resource of the device gallery.
 */
interface LastMediaResourceProvider
