package com.fenriro.sdk.audiobrowser.mubert;

/** The params every Mubert call carries: the personal access token. */
public final class BaseParams {
    public final String pat;

    public BaseParams(String pat) {
        this.pat = pat;
    }
}
