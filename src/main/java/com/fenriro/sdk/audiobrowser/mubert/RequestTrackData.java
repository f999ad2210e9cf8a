package com.fenriro.sdk.audiobrowser.mubert;

import java.util.List;

/** The generation tasks of a Mubert answer. */
public final class RequestTrackData {
    public List<TrackTask> tasks;
}
