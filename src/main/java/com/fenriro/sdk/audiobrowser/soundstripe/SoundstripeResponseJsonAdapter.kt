/*
 * Converts a JSON object with the members data, included and links to and from
 * SoundstripeResponse, handing each member to an adapter obtained from the Moshi instance when the
 * adapter is constructed. fromJson accepts the members in any order and discards unknown names. It
 * builds the result only after the object closes, so all three members must be present and
 * non-null. toJson writes the three members in a fixed order and rejects a null value rather than
 * emitting JSON null.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * SoundstripeResponse JsonAdapter.
 */
public class SoundstripeResponseJsonAdapter(moshi: Moshi) :
  JsonAdapter<SoundstripeResponse>() {

    public override fun toString(): String = "GeneratedJsonAdapter(${"SoundstripeResponse"})"

    /**
     * Both list adapters are requested with Types.newParameterizedType so Moshi knows the element
     * type; a bare List class would give it no element type to resolve.
     */
    private val listOfSoundstripeSongItemAdapter = moshi.
        adapter<List<SoundstripeSongItem>>(Types.newParameterizedType(List::class.java,
        SoundstripeSongItem::class.java), setOf(), "data")

    private val listOfSoundstripeItemAdapter =
        moshi.adapter<List<SoundstripeItem>>(Types.newParameterizedType(List::class.java,
            SoundstripeItem::class.java), setOf(), "included")

    private val soundstripeLinksAdapter = moshi.adapter<SoundstripeLinks>(
        SoundstripeLinks::class.java, setOf(), "links")

    /**
     * The index selectName returns follows this order: data is 0, included is 1 and links is 2,
     * with -1 for any other name. Reordering these strings means renumbering the when branches to
     * match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "included", "links")

    override fun fromJson(reader: JsonReader): SoundstripeResponse {
        var data: List<SoundstripeSongItem>? = null
        var included: List<SoundstripeItem>? = null
        var links: SoundstripeLinks? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a member fails here at once with Moshi's
                // unexpected-null exception. An absent member fails only after the object ends. If
                // a name repeats, the last value read wins.
                0 -> data = listOfSoundstripeSongItemAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("data_", "data", reader)
                1 -> included = listOfSoundstripeItemAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("included", "included", reader)
                2 -> links = soundstripeLinksAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("links", "links", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and its value discards an unknown member whole, even
                    // a nested object, so the reader stays positioned at the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SoundstripeResponse(
            data = data ?: throw Util.missingProperty("data_", "data", reader),
            included = included ?: throw Util.missingProperty("included", "included", reader),
            links = links ?: throw Util.missingProperty("links", "links", reader)
        )
    }

    /**
     * Writing a null would need nullSafe() wrapped around this adapter; as written, a null value
     * stops the writer before any output.
     */
    override fun toJson(writer: JsonWriter, value: SoundstripeResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        listOfSoundstripeSongItemAdapter.toJson(writer, value.data)
        writer.name("included")
        listOfSoundstripeItemAdapter.toJson(writer, value.included)
        writer.name("links")
        soundstripeLinksAdapter.toJson(writer, value.links)
        writer.endObject()
    }
}
