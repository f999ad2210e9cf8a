package com.fenriro.sdk.veui.domain

/**
 * Keeps the editor's thumbnail collectors between screens.
 */
interface ThumbCollectorsCache
