package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.domain.ColorGenerator

/**
 * The [ColorGenerator] the editor binds, named for the colours it picks at random.
 */
internal class RandomColorGenerator : ColorGenerator
