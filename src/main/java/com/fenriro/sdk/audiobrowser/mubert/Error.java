package com.fenriro.sdk.audiobrowser.mubert;

/** The error of a Mubert answer. */
public final class Error {
    public int code;
    public String text;

    @Override
    public String toString() {
        return code + ": " + text;
    }
}
