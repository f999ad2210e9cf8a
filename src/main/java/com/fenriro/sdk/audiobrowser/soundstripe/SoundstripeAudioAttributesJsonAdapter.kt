/*
 * Converts SoundstripeAudioAttributes to and from a JSON object with Moshi. fromJson matches each
 * key against a fixed name table and reads the known fields through nullable adapters. It skips
 * unknown keys and then builds the object. A key that never appears leaves its property null, and
 * a repeated key keeps its last value. toJson writes all seven keys in a fixed order, passing each
 * property to its adapter whether or not it is null.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class SoundstripeAudioAttributesJsonAdapter(moshi: Moshi) :
    JsonAdapter<SoundstripeAudioAttributes>() {

    /**
     * The position of each name is the index selectName returns, and the when branches in fromJson
     * depend on it, so reordering this list means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("description",
            "duration",
            "instrumental",
            "song_id",
            "versions",
            "image",
            "name")

    /**
     * This single nullable String adapter is shared by description, song_id, image and name.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "description")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
            moshi.adapter(Double::class.java, emptySet(), "duration")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.java, emptySet(), "instrumental")

    private val nullableSoundstripeAudioVersionsAdapter:
            JsonAdapter<SoundstripeAudioVersions?> = moshi.adapter(SoundstripeAudioVersions::class.java,
            emptySet(), "versions")

    /**
     * The capacity of 48 only presizes the builder for the fixed text.
     */
    override fun toString(): String = buildString(48) {
            append("GeneratedJsonAdapter(").append("SoundstripeAudioAttributes").append(')') }

    override fun fromJson(reader: JsonReader): SoundstripeAudioAttributes {
        reader.beginObject()
        var description: String? = null
        var duration: Double? = null
        var instrumental: Boolean? = null
        var songId: String? = null
        var versions: SoundstripeAudioVersions? = null
        var image: String? = null
        var name: String? = null
        while (reader.hasNext()) {
            // selectName gives the index of the key in options, or -1 for an unlisted name; for
            // example, "song_id" gives 3 and "genre" gives -1.
            when (reader.selectName(options)) {
                0 -> description = nullableStringAdapter.fromJson(reader)
                1 -> duration = nullableDoubleAdapter.fromJson(reader)
                2 -> instrumental = nullableBooleanAdapter.fromJson(reader)
                3 -> songId = nullableStringAdapter.fromJson(reader)
                4 -> versions = nullableSoundstripeAudioVersionsAdapter.fromJson(reader)
                5 -> image = nullableStringAdapter.fromJson(reader)
                6 -> name = nullableStringAdapter.fromJson(reader)
                -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  // skipValue discards the whole value, including nested objects or arrays, so the
                  // loop stays aligned on the next key.
                  reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An empty object {} reaches here with every local still null and yields an instance whose
        // properties are all null.
        return SoundstripeAudioAttributes(
                description = description,
                duration = duration,
                instrumental = instrumental,
                songId = songId,
                versions = versions,
                image = image,
                name = name
        )
    }

    override fun toJson(writer: JsonWriter, value_: SoundstripeAudioAttributes?) {
        // A null top-level value is refused, so callers needing null support must wrap the adapter
        // with nullSafe().
        if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // These key names must stay in step with the options table so that fromJson can read back
        // what this writes.
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("duration")
        nullableDoubleAdapter.toJson(writer, value_.duration)
        writer.name("instrumental")
        nullableBooleanAdapter.toJson(writer, value_.instrumental)
        writer.name("song_id")
        nullableStringAdapter.toJson(writer, value_.songId)
        writer.name("versions")
        nullableSoundstripeAudioVersionsAdapter.toJson(writer, value_.versions)
        writer.name("image")
        nullableStringAdapter.toJson(writer, value_.image)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
