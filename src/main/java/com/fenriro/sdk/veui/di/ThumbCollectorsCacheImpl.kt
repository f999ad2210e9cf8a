package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.domain.ThumbCollectorsCache

/**
 * The editor's [ThumbCollectorsCache], one for the app.
 */
internal class ThumbCollectorsCacheImpl : ThumbCollectorsCache
