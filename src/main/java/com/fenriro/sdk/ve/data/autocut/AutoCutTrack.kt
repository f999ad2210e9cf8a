package com.fenriro.sdk.ve.data.autocut

/**
 * A sound offered for auto cut: trackStartTimeInSource..trackEndTimeInSource of a source
 * sourceTrackDuration long.
 */
data class AutoCutTrack(
    val id: String,
    val name: String,
    val subTitle: String?,
    val artistName: String,
    val trackUrl: String?,
    val trackCoverUrl: String?,
    val trackStartTimeInSource: Long,
    val trackEndTimeInSource: Long,
    val sourceTrackDuration: Long,
    val isDownloaded: Boolean
) {
    /**
     * Theme tracks still have to be downloaded; a track that comes already downloaded was picked
     * by the user from the music library.
     */
    val isFromMusicLibrary: Boolean
        get() = isDownloaded
}
