/*
 * Keeps a music effect's state in a form that can go through an Android Parcel. writeToParcel puts
 * each field into the parcel in a fixed order. The Parcel constructor reads them back in that same
 * order, and CREATOR calls that constructor when the object is rebuilt.
 */
package com.fenriro.sdk.veui.data.session

import android.net.Uri
import android.os.Parcel
import android.os.ParcelUuid
import android.os.Parcelable
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType

/**
 * Only equalizerEffectFilter and sourceArtist can be null. Every other String and Parcelable is
 * read back with !!, so a null written there makes the read throw a NullPointerException.
 */
data class SerializableMusicEffect(
    val uuid: ParcelUuid,
    val sourceUri: Uri,
    val playUri: Uri,
    val equalizerEffectFilter: String?,
    override val effectDurationMs: Long,
    val startOnSourceMs: Long,
    override val startOnTimelineMs: Long,
    val volume: Float,
    val timelineIndex: Int,
    val sourceTitle: String,
    val sourceDurationMs: Long,
    val type: MusicEffectType,
    val normalSpeedEffectDurationMs: Long,
    val initialUri: Uri,
    val sourceArtist: String? = null,
    val fadeEffect: FadeEffect,

    val coverUrl: String,
    val sourceTrackUrl: String,
    val subtitle: String
) : SerializableEffect, Parcelable {

    /**
     * Each read must match writeToParcel in position and type, or later fields pick up the wrong
     * bytes. The type is rebuilt with valueOf, which throws IllegalArgumentException for a name
     * that no MusicEffectType constant has.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(SerializableMusicEffect::class.java.classLoader)!!,
        parcel.readParcelable(SerializableMusicEffect::class.java.classLoader)!!,
        parcel.readParcelable(SerializableMusicEffect::class.java.classLoader)!!,
        parcel.readString(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readLong(),
        MusicEffectType.valueOf(parcel.readString()!!),
        parcel.readLong(),
        parcel.readParcelable(SerializableMusicEffect::class.java.classLoader)!!,
        parcel.readString(),
        parcel.readParcelable(SerializableMusicEffect::class.java.classLoader)!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    /**
     * When a field is added or moved, change this method and the Parcel constructor at the same
     * position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(uuid, flags)
        parcel.writeParcelable(sourceUri, flags)
        parcel.writeParcelable(playUri, flags)
        parcel.writeString(equalizerEffectFilter)
        parcel.writeLong(effectDurationMs)
        parcel.writeLong(startOnSourceMs)
        parcel.writeLong(startOnTimelineMs)
        parcel.writeFloat(volume)
        parcel.writeInt(timelineIndex)
        parcel.writeString(sourceTitle)
        parcel.writeLong(sourceDurationMs)
        // The enum is stored by its name, so renaming a constant breaks reading parcels written
        // before the rename.
        parcel.writeString(type.name)
        parcel.writeLong(normalSpeedEffectDurationMs)
        parcel.writeParcelable(initialUri, flags)
        parcel.writeString(sourceArtist)
        parcel.writeParcelable(fadeEffect, flags)

        parcel.writeString(coverUrl)
        parcel.writeString(sourceTrackUrl)
        parcel.writeString(subtitle)
    }

    /**
     * Zero means no special contents, such as file descriptors, are flagged.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion object is named CREATOR because Android looks for a static field with that
     * name to rebuild Parcelable instances.
     */
    companion object CREATOR : Parcelable.Creator<SerializableMusicEffect> {
        override fun createFromParcel(parcel: Parcel): SerializableMusicEffect {
            return SerializableMusicEffect(parcel)
        }

        override fun newArray(size: Int): Array<SerializableMusicEffect?> {
            return arrayOfNulls(size)
        }
    }
}
