package com.fenriro.sdk.veui.data.transitions

import android.net.Uri
import android.os.ParcelUuid
import android.util.Range
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.R
import java.util.UUID

/**
 * The transition between two neighbouring videos of the playlist (by their media ids).
 */
data class TransitionData(
    var leftVideoRecordId: ParcelUuid,
    var rightVideoRecordId: ParcelUuid,
    val shortVideosSupported: Boolean,
    var effectProvider: TransitionEffectProvider<EffectDrawable>,
    var uri: Uri = Uri.EMPTY,
) {
    /** The windows (video indices) this transition joins, or null when either video is gone. */
    fun findWindowRange(videos: List<VideoRecordRange>): Range<Int>? {
        val left = videos.indexOfFirst { it.mediaId == leftVideoRecordId }
        val right = videos.indexOfFirst { it.mediaId == rightVideoRecordId }
        return if (left < 0 || right < 0) null else Range(left, right)
    }
}

/**
 * "No transition": its drawable draws nothing.
 */
class EmptyTransitionEffectProvider : TransitionEffectProvider<EffectDrawable> {
    override val id: String = "empty"
    override val clazz: Class<out EffectDrawable> = EmptyTransitionDrawable::class.java
    override val thumbRes: Int = R.drawable.ic_transition_empty
    override val iconRes: Int = R.drawable.ic_transition_empty
    override val titleRes: Int = R.string.transition_none

    override fun provide(): EffectDrawable = EmptyTransitionDrawable()

    private class EmptyTransitionDrawable : EffectDrawable {
        override val uuid: UUID = UUID.randomUUID()
        override val type: Int = 8
    }
}
