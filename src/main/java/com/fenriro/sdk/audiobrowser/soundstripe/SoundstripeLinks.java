package com.fenriro.sdk.audiobrowser.soundstripe;

/** Paging links of a Soundstripe answer; no next link on the last page. */
public final class SoundstripeLinks {
    public String self;
    public String next;
}
