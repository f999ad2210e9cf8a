package com.fenriro.sdk.arcloud.ext

/**
 * For example, "dir/file.zip" gives "file", and "dir.v2/file" gives "file".
 */
internal fun String.getNameWithoutExtension(): String =
    substringAfterLast("/").substringBeforeLast(".")
