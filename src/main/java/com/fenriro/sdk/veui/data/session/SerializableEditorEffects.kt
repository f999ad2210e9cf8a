/*
 * Carries an editor session's effect settings through an Android Parcel. writeToParcel writes the
 * fields in a fixed order and CREATOR.createFromParcel reads them back in that same order, so any
 * change to one side must be made on the other as well. The nullable colorV1 is preceded by an int
 * flag and each list by its size. Object entries go through writeParcelable, which records their
 * class; the other nested effects are written and rebuilt directly.
 */
package com.fenriro.sdk.veui.data.session

import android.os.Parcel
import android.os.Parcelable

data class SerializableEditorEffects(
    val colorV1: SerializableColorV1Effect?,
    val videoVolume: Float,
    val additionalSourceVolume: Float,
    val musics: List<SerializableMusicEffect>,
    val objects: List<SerializableObjectEffect>,
    val visuals: List<SerializableTimedEffect>,
    val autocut: SerializableAutoCutEffects
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            // Writes 1 and then the effect when colorV1 is present, otherwise just 0.
            colorV1?.let {
                writeInt(1)
                it.writeToParcel(dest, flags)
            } ?: run {
                writeInt(0)
            }
            writeFloat(videoVolume)
            writeFloat(additionalSourceVolume)
            // The count comes first so the reader knows how many entries follow; two musics give
            // the int 2 and then two music records.
            writeInt(musics.size)
            musics.forEach {
                it.writeToParcel(dest, flags)
            }
            writeInt(objects.size)
            objects.forEach {
                // writeParcelable stores the class name before the data, so readParcelable must be
                // used on the reading side.
                writeParcelable(it, flags)
            }
            writeInt(visuals.size)
            visuals.forEach {
                it.writeToParcel(dest, flags)
            }
            autocut.writeToParcel(dest, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<SerializableEditorEffects> {
        override fun createFromParcel(parcel: Parcel): SerializableEditorEffects = parcel.run {
            // Any nonzero flag is treated as present.
            val colorV1 = if (readInt() == 0) {
                null
            } else {
                SerializableColorV1Effect.CREATOR.createFromParcel(parcel)
            }
            val videoVolume = readFloat()
            val additionalSourceVolume = readFloat()
            val numberOfMusics = readInt()
            val musics = ArrayList<SerializableMusicEffect>(numberOfMusics).apply {
                repeat(numberOfMusics) {
                    add(SerializableMusicEffect.CREATOR.createFromParcel(parcel))
                }
            }
            val numberOfObjects = readInt()
            val objects = ArrayList<SerializableObjectEffect?>(numberOfObjects).apply {
                repeat(numberOfObjects) {
                    // Resolves the class named in the parcel with this class's class loader.
                    add(readParcelable(SerializableEditorEffects::class.java.classLoader))
                }
            }
            val numberOfVisuals = readInt()
            val visuals = ArrayList<SerializableTimedEffect>(numberOfVisuals).apply {
                repeat(numberOfVisuals) {
                    add(SerializableTimedEffect.CREATOR.createFromParcel(parcel))
                }
            }
            val autocut = SerializableAutoCutEffects.CREATOR.createFromParcel(parcel)
            SerializableEditorEffects(
                colorV1 = colorV1,
                videoVolume = videoVolume,
                additionalSourceVolume = additionalSourceVolume,
                musics = musics,
                // Entries read from the parcel are kept as they are, without a null check
                objects = @Suppress("UNCHECKED_CAST") (objects as List<SerializableObjectEffect>),
                visuals = visuals,
                autocut = autocut
            )
        }

        /**
         * Every slot starts as null.
         */
        override fun newArray(size: Int): Array<SerializableEditorEffects?> = arrayOfNulls(size)
    }
}
