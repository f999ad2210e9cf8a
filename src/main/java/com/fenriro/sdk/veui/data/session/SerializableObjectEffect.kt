/*
 * Models the effects stored with a session. A common interface gives each effect its place on the
 * timeline. A sealed family holds the text, sticker and blur object effects, whose images sit in
 * files named by uri. Other types cover the V1 colour filter and the AutoCut themes and their
 * effects. All of them are Parcelable: the sealed subclasses and the theme types get their parcel
 * code from @Parcelize, while the colour filter and AutoCut effects write it by hand, with a
 * CREATOR that reads back in the order written.
 */
package com.fenriro.sdk.veui.data.session

import android.net.Uri
import android.os.Parcel
import android.os.ParcelUuid
import android.os.Parcelable
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import kotlinx.parcelize.Parcelize

/**
 * A stored effect with its place on the timeline.
 */
interface SerializableEffect {
    /**
     * Start on the timeline. Together with effectDurationMs it fixes where the effect ends.
     */
    val startOnTimelineMs: Long
    val effectDurationMs: Long
}

/**
 * A stored object effect; bitmaps are kept in files and referenced by uri.
 */
sealed class SerializableObjectEffect : SerializableEffect, Parcelable {
    abstract val uuid: ParcelUuid
    abstract val coordinatesParams: ObjectEffectCoordinatesParams
    abstract val timelineIndex: Int
    abstract val creationTimestampMs: Long

    @Parcelize
    data class Text(
        override val uuid: ParcelUuid,
        override val coordinatesParams: ObjectEffectCoordinatesParams,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val creationTimestampMs: Long,
        val bitmapUri: Uri,
        val appearanceParams: TextOnVideoAppearanceParams,
    ) : SerializableObjectEffect()

    @Parcelize
    data class Sticker(
        override val uuid: ParcelUuid,
        override val coordinatesParams: ObjectEffectCoordinatesParams,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val creationTimestampMs: Long,
        val uri: Uri,
        val title: String,
        val isHiRes: Boolean,
        val hiResUrl: String,
    ) : SerializableObjectEffect()

    @Parcelize
    data class Blur(
        override val uuid: ParcelUuid,
        override val coordinatesParams: ObjectEffectCoordinatesParams,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val creationTimestampMs: Long,
        val title: String,
        val titleIndex: Int,
        val type: String,
        val bitmapUri: Uri,
        val squareSize: Int,
    ) : SerializableObjectEffect()
}

/** The V1 editor's colour filter, by its uri. */
data class SerializableColorV1Effect(val uri: String) : Parcelable {
    override fun describeContents() = 0

    /**
     * Writes only the uri. createFromParcel reads it back and turns a null into an empty string.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(uri)

    companion object CREATOR : Parcelable.Creator<SerializableColorV1Effect> {
        override fun createFromParcel(parcel: Parcel) = SerializableColorV1Effect(parcel.readString().orEmpty())
        override fun newArray(size: Int): Array<SerializableColorV1Effect?> = arrayOfNulls(size)
    }
}

/** The visual effects that an AutoCut theme put on the video. */
data class SerializableAutoCutEffects(val effects: List<SerializableTimedEffect> = emptyList()) : Parcelable {
    override fun describeContents() = 0

    /**
     * The list is read back by createTypedArrayList with SerializableTimedEffect.CREATOR, and a
     * null result reads as an empty list.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeTypedList(effects)

    companion object CREATOR : Parcelable.Creator<SerializableAutoCutEffects> {
        override fun createFromParcel(parcel: Parcel) =
            SerializableAutoCutEffects(parcel.createTypedArrayList(SerializableTimedEffect.CREATOR).orEmpty())
        override fun newArray(size: Int): Array<SerializableAutoCutEffects?> = arrayOfNulls(size)
    }
}

/** The AutoCut themes offered and the chosen one. */
@Parcelize
data class SerializableAutoCutThemes(
    val selectedThemeIndex: Int,
    val themes: List<SerializableAutoCutTheme>,
) : Parcelable

/** One AutoCut theme: its track, the videos cut to it and its effects. */
@Parcelize
data class SerializableAutoCutTheme(
    val trackId: String,
    val trackName: String,
    val trackArtist: String,
    val trackUrl: String,
    val trackCoverUrl: String,
    val trackStart: Long,
    val trackEnd: Long,
    val trackDuration: Long,
    val subtitle: String,
    val effects: List<SerializableTimedEffect>,
    val videos: List<SerializableVideoSource>,
) : Parcelable
