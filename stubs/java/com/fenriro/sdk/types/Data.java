// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.sdk.types;

import java.nio.ByteBuffer;

/**
 * Bytes returned by the player.
 */
public final class Data {
    private final ByteBuffer mData;

    public Data(ByteBuffer data) {
        mData = data;
    }

    public ByteBuffer getData() {
        return mData;
    }
}
