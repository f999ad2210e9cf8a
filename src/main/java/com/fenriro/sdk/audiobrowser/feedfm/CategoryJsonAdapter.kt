/*
 * Converts Category to and from JSON for Moshi without reflection. Field names are matched through
 * a precomputed Options table, and each value is delegated to a per-type adapter obtained from the
 * given Moshi instance. fromJson accepts fields in any order, collects them into nullable locals,
 * and builds Category only after the object closes. A field that is absent or explicitly null
 * therefore raises an error instead of taking a default. toJson writes the three fields in a fixed
 * order and rejects a null Category.
 */
package com.fenriro.sdk.audiobrowser.feedfm

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CategoryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Category>() {
    /**
     * Indices follow this order and must stay in step with the when branches in fromJson: 0 is
     * name, 1 is id, 2 is others.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "id", "others")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "others")

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("Category").append(')')
    }

    override fun fromJson(reader: JsonReader): Category {
        var name: String? = null
        var id: Int? = null
        var others: Boolean? = null
        reader.beginObject()
        // If a key appears twice, the later value overwrites the earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                    "name", reader)
                1 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                    reader)
                2 -> others = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("others",
                    "others", reader)
                -1 -> {
                    // A -1 from selectName leaves the unmatched name unconsumed, so both the name
                    // and its value must be skipped before hasNext is checked again.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // missingProperty covers keys that never appeared; a key present with a JSON null already
        // failed above through unexpectedNull.
        return Category(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            id = id ?: throw Util.missingProperty("id", "id", reader),
            others = others ?: throw Util.missingProperty("others", "others", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Category?) {
        if (value_ == null) {
            // Callers that need to write null must wrap this adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("others")
        booleanAdapter.toJson(writer, value_.others)
        writer.endObject()
    }
}
