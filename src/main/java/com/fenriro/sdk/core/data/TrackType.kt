package com.fenriro.sdk.core.data

/**
 * Kind of audio asked for from a track provider.
 */
enum class TrackType {
    TRACK
}
