package com.fenriro.sdk.audiobrowser.soundstripe;

import java.util.List;

/** The categories a playlist belongs to. */
public final class SoundstripePlaylistCategories {
    public List<SoundstripeSongRelationshipDataObject> data;
}
