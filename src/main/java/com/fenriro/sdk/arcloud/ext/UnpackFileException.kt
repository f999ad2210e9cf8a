package com.fenriro.sdk.arcloud.ext

import java.io.IOException

/**
 * An effect archive could not be unpacked into its folder.
 */
class UnpackFileException : IOException("Cannot unpack effect archive")
