/*
 * Maps a hardware class to one of three maximum frame sizes, each held as an android Size on its
 * constant.
 */
package com.fenriro.sdk.entity;

import android.util.Size;

import com.fenriro.sdk.utils.HardwareClass;

public enum PreferredSize {
    LOW(new Size(640, 360)),
    MEDIUM(new Size(720, 1280)),
    HIGH(new Size(1080, 1920));

    private final Size maxSize;

    PreferredSize(Size maxSize) {
        this.maxSize = maxSize;
    }

    public Size getMaxSize() {
        return maxSize;
    }

    public static PreferredSize getForHardwareClass(HardwareClass hardwareClass) {
        switch (hardwareClass) {
            case LOW:
                return LOW;
            case HIGH:
                return HIGH;
            // Any other hardware class falls through to MEDIUM; a null argument throws
            // NullPointerException from the switch.
            case MEDIUM:
            default:
                return MEDIUM;
        }
    }
}
