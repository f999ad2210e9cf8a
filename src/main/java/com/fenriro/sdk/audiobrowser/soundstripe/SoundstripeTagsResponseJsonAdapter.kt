/*
 * Converts a SoundstripeTagsResponse to and from a JSON object with the keys "data" and "links",
 * passing each value to a nested Moshi adapter obtained once at construction. Reading accepts the
 * keys in any order, skips unknown keys, and throws if either value is null or absent; writing
 * emits both keys in fixed order.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SoundstripeTagsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SoundstripeTagsResponse>() {

    /**
     * The index order matters: selectName returns 0 for "data" and 1 for "links", matching the
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "links")

    /**
     * Built as a parameterized List type so that decoding each element is left to the adapter
     * Moshi resolves for SoundstripeTagsData.
     */
    private val listOfSoundstripeTagsDataAdapter: JsonAdapter<List<SoundstripeTagsData>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, SoundstripeTagsData::class.java), emptySet(), "data")

    private val soundstripeLinksAdapter: JsonAdapter<SoundstripeLinks> =
        moshi.adapter(SoundstripeLinks::class.java, emptySet(), "links")

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("SoundstripeTagsResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): SoundstripeTagsResponse {
        var data_: List<SoundstripeTagsData>? = null
        var links: SoundstripeLinks? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A result of -1 means a key outside options, so its name and whole value are skipped
            // and extra fields don't stop parsing.
            when (reader.selectName(options)) {
                0 -> {
                    data_ = listOfSoundstripeTagsDataAdapter.fromJson(reader)
                    // This rejects an explicit JSON null, which is separate from a missing key
                    // checked after endObject.
                    if (data_ == null) {
                        throw Util.unexpectedNull("data_", "data", reader)
                    }
                }
                1 -> {
                    links = soundstripeLinksAdapter.fromJson(reader)
                    if (links == null) {
                        throw Util.unexpectedNull("links", "links", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Reached when the key never appeared; for example, {"links":{...}} throws here, naming
        // data.
        if (data_ == null) {
            throw Util.missingProperty("data_", "data", reader)
        }
        if (links == null) {
            throw Util.missingProperty("links", "links", reader)
        }

        return SoundstripeTagsResponse(data_, links)
    }

    override fun toJson(writer: JsonWriter, value_: SoundstripeTagsResponse?) {
        // Null handling is left to nullSafe(); this adapter writes only non-null values.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("data")
        listOfSoundstripeTagsDataAdapter.toJson(writer, value_.data)
        writer.name("links")
        soundstripeLinksAdapter.toJson(writer, value_.links)
        writer.endObject()
    }
}
