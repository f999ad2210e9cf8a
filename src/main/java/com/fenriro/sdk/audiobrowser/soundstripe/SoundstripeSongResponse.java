package com.fenriro.sdk.audiobrowser.soundstripe;

import java.util.List;

/** One song with the artists and audio files it refers to. */
public final class SoundstripeSongResponse {
    public SoundstripeSongItem data;
    public List<SoundstripeItem> included;
}
