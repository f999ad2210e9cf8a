package com.fenriro.sdk.arcloud.data.source

import java.io.IOException

/**
 * The server has no archive for the effect.
 */
class EffectNotFoundException(message: String? = null) : IOException(message)

/**
 * The server answered with an error or with data that cannot be read.
 */
class EffectsServerException(message: String? = null) : IOException(message)

/**
 * The effect is not among the effects on offer.
 */
class MaskNotFoundException(message: String? = null) : IOException(message)

/**
 * The device lacks the space to download and unpack the effect.
 */
class NotEnoughDiskSpaceException(message: String? = null) : IOException(message)
