// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.sdk.types;

public final class PixelRect {
    public final int x;
    public final int y;
    public final int w;
    public final int h;

    public PixelRect(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }
}
