package com.fenriro.sdk.audiobrowser.soundstripe;

/** A playlist: its name and cover, and the songs and categories it points at. */
public final class SoundstripePlaylistItem {
    public String id;
    public String type;
    public Attributes attributes;
    public SoundstripePlaylistRelationships relationships;

    public static final class Attributes {
        public String name;
        public String description;
        public String image;
    }
}
