package com.fenriro.sdk.cameraui

import android.system.Os
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.FileDescriptor

/**
 * Robolectric's Os.dup gives null, which breaks ExifInterface on a file descriptor: here the
 * duplicate is the descriptor itself, as both name the same open file.
 */
@Implements(Os::class)
class ShadowOsDup {
    companion object {
        @JvmStatic
        @Implementation
        fun dup(fd: FileDescriptor): FileDescriptor = fd
    }
}
