/*
 * Reads and writes PageRequestParams as an object whose single key page holds a PageParams value,
 * handing that value to the PageParams adapter taken from the Moshi instance. Unknown keys are
 * skipped. A missing page or a JSON null for it throws, so a returned object always has a page.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PageRequestParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PageRequestParams>() {
    private val options: JsonReader.Options = JsonReader.Options.of("page")

    private val pageParamsAdapter: JsonAdapter<PageParams> = moshi.adapter(PageParams::class.java, emptySet(), "page")

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("PageRequestParams").append(')')
    }

    override fun fromJson(reader: JsonReader): PageRequestParams {
        var page: PageParams? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // If page appears twice, the later value replaces the earlier one.
                0 -> page = pageParamsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("page",
                    "page", reader)

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PageRequestParams(
            page = page ?: throw Util.missingProperty("page", "page", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: PageRequestParams?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("page")
        // The nested object is written through the same PageParams adapter used for reading, so
        // both directions share its key names.
        pageParamsAdapter.toJson(writer, value_.page)

        writer.endObject()
    }
}
