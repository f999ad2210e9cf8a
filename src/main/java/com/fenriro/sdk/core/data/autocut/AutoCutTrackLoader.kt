package com.fenriro.sdk.core.data.autocut

/**
 * Loads the music tracks of AutoCut themes from a music service.
 */
interface AutoCutTrackLoader {

    /**
     * False when the licence does not allow this service.
     */
    fun allowed(): Boolean

    /**
     * Null when the track cannot be found or loaded.
     */
    suspend fun getTrackInfo(trackId: String): AutoCutTrackInfo?

    /**
     * The id under which the track is listed in the recommended sounds.
     */
    fun provideRecommendedSoundTrackId(trackUrl: String, trackId: String): String
}
