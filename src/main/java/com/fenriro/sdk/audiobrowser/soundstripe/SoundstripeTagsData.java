package com.fenriro.sdk.audiobrowser.soundstripe;

/** A tag (a mood, genre or instrument) songs can be filtered by. */
public final class SoundstripeTagsData {
    public String id;
    public String type;
    public Attributes attributes;

    public static final class Attributes {
        public String name;
    }
}
