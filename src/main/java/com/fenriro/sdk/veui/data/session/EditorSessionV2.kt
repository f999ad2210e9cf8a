/*
 * Holds one V2 editor session as a single value: its playlist, its effects and its aspect. The
 * session can be passed through a Parcel by hand-written code. emptySessionV2 gives the starting
 * value, with no videos, no effects, video volume 1 and a 9:16 aspect.
 */
package com.fenriro.sdk.veui.data.session

import android.os.Parcel
import android.os.Parcelable
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectSettings

/**
 * The V2 editor's session: its videos and transitions, its effects and its aspect.
 */
data class EditorSessionV2(
    val playlist: SerializableVideoPlaylist,
    val editorEffectsParams: SerializableEditorEffects,
    val aspectSettings: AspectSettings,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order must match createFromParcel, which reads the playlist, then the effects,
        // then the aspect. Changing one side alone misreads the parcel.
        playlist.writeToParcel(dest, flags)
        editorEffectsParams.writeToParcel(dest, flags)
        dest.writeParcelable(aspectSettings, flags)
    }

    companion object CREATOR : Parcelable.Creator<EditorSessionV2> {
        /**
         * An aspect that reads back as null falls back to 9:16.
         */
        override fun createFromParcel(parcel: Parcel) = EditorSessionV2(
            SerializableVideoPlaylist.CREATOR.createFromParcel(parcel),
            SerializableEditorEffects.CREATOR.createFromParcel(parcel),
            parcel.readParcelable(AspectSettings::class.java.classLoader) ?: EditorAspectSettings._9_16,
        )

        override fun newArray(size: Int): Array<EditorSessionV2?> = arrayOfNulls(size)
    }
}

/** A session with no videos and no effects. */
val emptySessionV2 = EditorSessionV2(
    SerializableVideoPlaylist(emptyList(), emptyList()),
    SerializableEditorEffects(null, 1f, 0f, emptyList(), emptyList(), emptyList(), SerializableAutoCutEffects()),
    EditorAspectSettings._9_16,
)
