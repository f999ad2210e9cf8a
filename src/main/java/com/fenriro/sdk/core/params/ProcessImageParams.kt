package com.fenriro.sdk.core.params

/**
 * Options for processing a single image with the effect player.
 */
class ProcessImageParams
