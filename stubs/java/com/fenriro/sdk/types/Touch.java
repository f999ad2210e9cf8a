// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.sdk.types;

/**
 * A touch in the surface's normalized coordinates, keyed by pointer id.
 */
public final class Touch {
    public final float x;
    public final float y;
    public final long id;

    public Touch(float x, float y, long id) {
        this.x = x;
        this.y = y;
        this.id = id;
    }
}
