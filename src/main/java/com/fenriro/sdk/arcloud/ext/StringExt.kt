package com.fenriro.sdk.arcloud.ext

/**
 * For example, "dir/file.zip" gives "file". substring throws if the name has no dot after the last
 * slash.
 */
internal fun String.getNameWithoutExtension(): String =
    substring(this.lastIndexOf("/") + 1, this.lastIndexOf("."))
