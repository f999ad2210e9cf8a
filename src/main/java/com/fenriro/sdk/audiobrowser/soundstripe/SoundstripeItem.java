package com.fenriro.sdk.audiobrowser.soundstripe;

/** An included resource of a Soundstripe answer: an artist ("artists") or audio file ("audio_files"). */
public final class SoundstripeItem {
    public String id;
    public String type;
    public SoundstripeAudioAttributes attributes;
}
