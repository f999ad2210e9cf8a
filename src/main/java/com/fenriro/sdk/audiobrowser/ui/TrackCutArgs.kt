/*
 * Carries a track, a video duration, a start position, optional raw sound data and a default cover
 * resource between Android components as a hand-written Parcelable.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.os.Parcel
import android.os.Parcelable
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.core.domain.SoundRawData

data class TrackCutArgs(
    val track: AudioSource,
    val videoDurationMs: Long,
    val fromPositionMs: Long,
    val soundRawData: SoundRawData?,
    val defaultCoverRes: Int
) : Parcelable {

    /**
     * Fields are written in a fixed order, and createFromParcel must read them back in that same
     * order. The track is written with no null marker, so reading calls AudioSource.CREATOR
     * directly, while writeParcelable records whether soundRawData is null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        track.writeToParcel(parcel, flags)
        parcel.writeLong(videoDurationMs)
        parcel.writeLong(fromPositionMs)
        parcel.writeParcelable(soundRawData, flags)
        parcel.writeInt(defaultCoverRes)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<TrackCutArgs> {
        override fun createFromParcel(parcel: Parcel): TrackCutArgs {
            return TrackCutArgs(
                track = AudioSource.CREATOR.createFromParcel(parcel),
                videoDurationMs = parcel.readLong(),
                fromPositionMs = parcel.readLong(),
                soundRawData = parcel.readParcelable(TrackCutArgs::class.java.classLoader),
                defaultCoverRes = parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<TrackCutArgs?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Exposed as a static field so Android's Parcel machinery can find the creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TrackCutArgs> = Creator()
    }
}
