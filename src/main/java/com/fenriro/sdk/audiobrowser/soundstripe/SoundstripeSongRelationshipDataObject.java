package com.fenriro.sdk.audiobrowser.soundstripe;

/** A reference to another resource of the answer: its id and type. */
public final class SoundstripeSongRelationshipDataObject {
    public String id;
    public String type;
}
