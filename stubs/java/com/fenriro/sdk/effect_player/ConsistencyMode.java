// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.sdk.effect_player;

public enum ConsistencyMode {
    SYNCHRONOUS,
    ASYNCHRONOUS_CONSISTENT,
    ASYNCHRONOUS_INCONSISTENT,
    SYNCHRONOUS_WHEN_EFFECT_LOADED
}
