/*
 * Defines the browser's data model. AudioSource is a track with hand-written Parcel support, and
 * AudioContentCategory is a category. AudioContent items wrap either a track with its UI flags or
 * a category. AudioContentResult carries the outcome of a load, and MainContent holds the lists of
 * the first screen. The extension functions at the end wrap raw lists into items, split item lists
 * back by kind, and clear the playing or downloading flags across a list of track states.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.fenriro.sdk.core.data.TrackDataValidationResult
import kotlinx.parcelize.Parcelize

/** Where a track comes from: a remote service (downloaded before use) or this device. */
enum class TrackSource { REMOTE, LOCAL }

/** Kinds of category a browser lists. */
enum class Type { GENRE, MOOD, COLLECTION, ARTIST, PLAYLIST }

/**
 * A track of any source. [uri] is where it is played from (remote or local), [sourceUrl] the
 * address it was listed with.
 */
data class AudioSource(
    val id: String,
    val title: String,
    val uri: Uri,
    val durationMs: Long,
    val subtitle: String? = null,
    val imageUrl: String? = null,
    val isFavorite: Boolean = false,
    val trackSource: TrackSource,
    val sizeBytes: Long = 0L,
    val sourceUrl: String? = null,
    val artistId: Int? = null,
    val moods: List<Int> = emptyList(),
    val styles: List<Int> = emptyList(),
    val genres: List<Int> = emptyList(),
    val validationResult: TrackDataValidationResult? = null,
) : Parcelable {

    /**
     * Field order here must match createFromParcel exactly, because a Parcel is read back by
     * position. Enums go out as their names, the boolean as 1 or 0, and the three lists as int
     * arrays.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(uri.toString())
        parcel.writeLong(durationMs)
        parcel.writeString(subtitle)
        parcel.writeString(imageUrl)
        parcel.writeInt(if (isFavorite) 1 else 0)
        parcel.writeString(trackSource.name)
        parcel.writeLong(sizeBytes)
        parcel.writeString(sourceUrl)
        // writeValue also records a null, so an artistId of null comes back as null instead of a
        // default number.
        parcel.writeValue(artistId)
        parcel.writeIntArray(moods.toIntArray())
        parcel.writeIntArray(styles.toIntArray())
        parcel.writeIntArray(genres.toIntArray())
        // Writes the enum name, or null when there is no validation result; the reader turns null
        // back into null.
        parcel.writeString(validationResult?.name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioSource> = object : Parcelable.Creator<AudioSource> {
            // Reads in the same order as writeToParcel. A null id or title becomes "", a missing
            // source name falls back to LOCAL, and an absent array becomes an empty list. For
            // example, moods written as [3, 7] read back as listOf(3, 7).
            override fun createFromParcel(parcel: Parcel) = AudioSource(
                id = parcel.readString().orEmpty(),
                title = parcel.readString().orEmpty(),
                uri = Uri.parse(parcel.readString().orEmpty()),
                durationMs = parcel.readLong(),
                subtitle = parcel.readString(),
                imageUrl = parcel.readString(),
                isFavorite = parcel.readInt() == 1,
                trackSource = TrackSource.valueOf(parcel.readString() ?: TrackSource.LOCAL.name),
                sizeBytes = parcel.readLong(),
                sourceUrl = parcel.readString(),
                artistId = parcel.readValue(Int::class.java.classLoader) as Int?,
                moods = parcel.createIntArray()?.toList().orEmpty(),
                styles = parcel.createIntArray()?.toList().orEmpty(),
                genres = parcel.createIntArray()?.toList().orEmpty(),
                validationResult = parcel.readString()?.let { TrackDataValidationResult.valueOf(it) },
            )

            // Required by the Parcelable contract for typed arrays; the slots start out null.
            override fun newArray(size: Int): Array<AudioSource?> = arrayOfNulls(size)
        }
    }
}

/**
 * A category (genre, mood, collection, artist, playlist). [internalId] is the id the browser keys
 * on; [remoteId] the numeric id a service tags its tracks with.
 */
@Parcelize
data class AudioContentCategory(
    val internalId: String,
    val type: Type,
    val remoteId: Int = 0,
    val iconRes: Int? = null,
    val title: String,
    val imageUrl: String? = null,
    val others: Boolean = false,
    val imageRes: Int? = null,
) : Parcelable

/** An item of a browser list. */
sealed class AudioContent {
    /**
     * A track as a list row. The three UI flags start false, so a state made by asAudioTracks is
     * unselected, not playing and not downloading.
     */
    data class TrackState(
        val source: AudioSource,
        val isSelected: Boolean = false,
        val isPlaying: Boolean = false,
        val isDownloading: Boolean = false,
    ) : AudioContent()

    data class Category(val data: AudioContentCategory) : AudioContent()
}

/** Outcome of a manager's load. */
sealed class AudioContentResult {
    /**
     * Success carries plain list items, SuccessLoadFeatured carries a whole first screen, and
     * Error carries the throwable of a failed load.
     */
    data class Success(val items: List<AudioContent>) : AudioContentResult()
    data class SuccessLoadFeatured(val main: MainContent) : AudioContentResult()
    data class Error(val error: Throwable) : AudioContentResult()
}

/** What the first screen of a browser shows. */
data class MainContent(
    val trendingTracks: List<AudioContent.TrackState>,
    val trendingCategories: List<AudioContent.Category>,
    val trendingGenres: List<AudioContent.Category>,
    val trendingArtists: List<AudioContent.Category>,
    val error: AudioContentResult.Error?,
)

/**
 * Wraps each source with all three flags false, in the same order as the input.
 */
fun List<AudioSource>.asAudioTracks(): List<AudioContent> = map { AudioContent.TrackState(it) }

fun List<AudioContentCategory>.toAudioCategories(): List<AudioContent.Category> = map { AudioContent.Category(it) }

/**
 * filterIsInstance keeps order and drops other kinds: [track A, category X, track B] gives [A, B].
 */
fun List<AudioContent>.asTracks(): List<AudioContent.TrackState> = filterIsInstance<AudioContent.TrackState>()

/**
 * The mirror of asTracks: keeps only the categories, in order.
 */
fun List<AudioContent>.asCategories(): List<AudioContent.Category> = filterIsInstance<AudioContent.Category>()

/** Artists of the main content that are not in the "others" bucket. */
fun MainContent.mainArtists(): List<AudioContent.Category> = trendingArtists.filter { !it.data.others }

/**
 * Returns copies with isPlaying false and leaves the original states as they were.
 */
fun List<AudioContent.TrackState>.resetPlaying() = map { it.copy(isPlaying = false) }

/**
 * Returns copies with isDownloading false; other flags are kept.
 */
fun List<AudioContent.TrackState>.resetDownloading() = map { it.copy(isDownloading = false) }

/**
 * Builds a log string of id and playing flag; tracks a (playing) and b (not playing) give
 * "[a:true, b:false]".
 */
fun List<AudioContent.TrackState>.printShortForm(): String =
    joinToString(prefix = "[", postfix = "]") { "${it.source.id}:${it.isPlaying}" }
