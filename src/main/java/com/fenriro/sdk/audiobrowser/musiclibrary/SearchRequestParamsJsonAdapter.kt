/*
 * Converts SearchRequestParams to and from JSON through a PageParams adapter and a String adapter
 * fetched from Moshi. Both properties are required: fromJson fails on an explicit null or a
 * missing key and skips unknown keys. toJson always writes page first and then title.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JsonAdapter for [SearchRequestParams] to serialize and deserialize this class to/from JSON
 */
class SearchRequestParamsJsonAdapter(moshi: Moshi) :
    JsonAdapter<SearchRequestParams>() {
    /**
     * Index 0 selects page and index 1 selects title in fromJson.
     */
    private val options = JsonReader.Options.of("page", "title")
    private val pageParamsAdapter = moshi.adapter<PageParams>(
        PageParams::class.java,
        emptySet(), "page"
    )
    private val stringAdapter = moshi.adapter<String>(
        String::class.java, emptySet(),
        "title"
    )

    override fun toString(): String = "GeneratedJsonAdapter(${"SearchRequestParams"})"

    override fun fromJson(reader: JsonReader): SearchRequestParams {
        var page: PageParams? = null
        var title: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A later duplicate key overwrites an earlier one, so an object with two page
                // entries keeps the second.
                0 -> page = pageParamsAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("page", "page", reader)
                1 -> title = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("title", "title", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both checks run only after endObject, so an object that holds just a title fails on
        // page.
        return SearchRequestParams(
            page = page ?: throw Util.missingProperty("page", "page", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SearchRequestParams?) {
        // A null argument throws NullPointerException; wrapping the adapter with nullSafe() is the
        // way to allow null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("page")
        pageParamsAdapter.toJson(writer, value_.page)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.endObject()
    }
}
