// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.sdk.player;

/**
 * Base of the objects that must be closed; the stand-ins hold nothing that needs checking.
 */
public abstract class VerifyCloseable implements AutoCloseable {
    protected VerifyCloseable(String tag) {
    }

    @Override
    public void close() {
    }
}
