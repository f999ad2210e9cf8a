/*
 * Converts SoundstripeAudioVersions to and from JSON with Moshi, treating mp3 as required and wav
 * as optional. fromJson matches keys against a two-name table, rejects an explicit null mp3 as
 * soon as it is read, and fails after the object closes if mp3 never appeared. toJson writes both
 * keys, mp3 first.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class SoundstripeAudioVersionsJsonAdapter(moshi: Moshi) :
    JsonAdapter<SoundstripeAudioVersions>() {

    private val options: JsonReader.Options = JsonReader.Options.of("mp3", "wav")

    /**
     * The non-null String adapter for mp3 does not accept null, and fromJson turns a null result
     * into an error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "mp3")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "wav")

    override fun toString(): String = buildString(46) {
            append("GeneratedJsonAdapter(").append("SoundstripeAudioVersions").append(')') }

    override fun fromJson(reader: JsonReader): SoundstripeAudioVersions {
        reader.beginObject()
        var mp3: String? = null
        var wav: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Input such as {"mp3": null} throws here, and the error names the property and
                // the reader path.
                0 -> mp3 = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("mp3", "mp3", reader)
                1 -> wav = nullableStringAdapter.fromJson(reader)
                -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Input such as {"wav": "x"} reaches here with mp3 still null and throws missingProperty;
        // if mp3 appears twice, the last value wins.
        return SoundstripeAudioVersions(
                mp3 = mp3 ?: throw Util.missingProperty("mp3", "mp3", reader),
                wav = wav
        )
    }

    override fun toJson(writer: JsonWriter, value_: SoundstripeAudioVersions?) {
        // A null top-level value is refused, so writing a nullable value needs nullSafe().
        if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("mp3")
        stringAdapter.toJson(writer, value_.mp3)
        writer.name("wav")
        nullableStringAdapter.toJson(writer, value_.wav)
        writer.endObject()
    }
}
