package com.fenriro.sdk.audiobrowser.soundstripe;

import com.squareup.moshi.Json;

/** The artists and audio files a song points at. */
public final class SoundstripeSongRelationships {
    public SoundstripeSongRelationshipData artists;
    @Json(name = "audio_files")
    public SoundstripeSongRelationshipData audioFiles;
}
