/*
 * Reads and writes PageParams as a JSON object with keys number and size, mapped to pageNumber and
 * size. Reading takes keys in any order, skips unknown ones and requires number. A bit mask
 * records whether size appeared, and that decides between the plain constructor and a reflected
 * defaults constructor, which is looked up once and cached in constructorRef.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PageParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PageParams>() {
    private val options: JsonReader.Options = JsonReader.Options.of("number", "size")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "pageNumber")

    @Volatile
    private var constructorRef: Constructor<PageParams>? = null

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("PageParams").append(')')
    }

    override fun fromJson(reader: JsonReader): PageParams {
        var pageNumber: Int? = null
        var size: Int = 0
        // Bit 1 marks size, the second parameter, as needing its default. Reading size clears that
        // bit, turning -1 into -1 and 2.inv() = -3.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> pageNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageNumber",
                    "number", reader)

                1 -> {
                    size = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size", "size", reader)
                    mask0 = mask0 and 2.inv()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A mask of -3 means size was read, so the plain constructor runs. Otherwise the mask
        // keeps bit 1 set, so PageParams' own default for size applies.
        if (mask0 == -3) {
            return PageParams(
                pageNumber = pageNumber ?: throw Util.missingProperty("pageNumber", "number", reader),
                size = size
            )
        }
        // The parameters are pageNumber, size, mask and marker. Concurrent first calls may each do
        // the lookup, and each stores the same constructor.
        val localConstructor = constructorRef ?: PageParams::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
        return localConstructor.newInstance(
            pageNumber ?: throw Util.missingProperty("pageNumber", "number", reader),
            size,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: PageParams?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("number")
        intAdapter.toJson(writer, value_.pageNumber)

        writer.name("size")
        intAdapter.toJson(writer, value_.size)

        writer.endObject()
    }
}
