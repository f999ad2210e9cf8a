/*
 * Converts TrackStatusRequestParams to and from a JSON object with the keys "method" and "params".
 * fromJson collects both values in one pass and then builds the object in one of two ways. If
 * "method" was read, it calls the plain constructor. If not, it calls a constructor found by
 * reflection that fills in defaults, and caches that constructor in constructorRef. toJson writes
 * both keys in a fixed order.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TrackStatusRequestParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TrackStatusRequestParams>() {

    private val options: JsonReader.Options = JsonReader.Options.of("method", "params")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "method")
    private val baseParamsAdapter: JsonAdapter<BaseParams> =
        moshi.adapter(BaseParams::class.java, emptySet(), "params")
    
    /**
     * Volatile, so a constructor cached by one thread is seen by other threads; a race between
     * threads only causes a repeated lookup.
     */
    @Volatile
    private var constructorRef: Constructor<TrackStatusRequestParams>? = null

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("TrackStatusRequestParams").append(')')
    }

    override fun fromJson(reader: JsonReader): TrackStatusRequestParams {
        var method: String? = null
        var params: BaseParams? = null
        // Bit 0 is cleared once "method" has been read; a set bit means its default is used.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    method = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("method", "method", reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                // params has no mask bit because it is required: if it is absent, missingProperty
                // is thrown below rather than a default being used.
                1 -> params = baseParamsAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("params", "params", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                    continue
                }
            }
        }
        reader.endObject()
        // Example: once "method" is read, mask becomes -1 and 0xfffffffe, which is 0xfffffffe, so
        // the plain constructor runs. If "method" is absent, mask stays -1 and the default-filling
        // path below is taken.
        if (mask == 0xfffffffe.toInt()) {
            return TrackStatusRequestParams(
                method = method!!,
                params = params ?: throw Util.missingProperty("params", "params", reader)
            )
        } else {
            // This is Kotlin's synthetic constructor taking the values, the mask and a marker;
            // each set mask bit makes it use the declared default for that argument, so the null
            // method passed in that case is replaced.
            val localConstructor: Constructor<TrackStatusRequestParams> =
                this.constructorRef ?: TrackStatusRequestParams::class.java.getDeclaredConstructor(
                    String::class.java, BaseParams::class.java, Int::class.java,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            val resultInstance = localConstructor.newInstance(
                method,
                params ?: throw Util.missingProperty("params", "params", reader),
                mask,
                null
            )
            return resultInstance
        }
    }

    override fun toJson(writer: JsonWriter, value_: TrackStatusRequestParams?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        writer.name("method")
        stringAdapter.toJson(writer, value_.method)
        writer.name("params")
        baseParamsAdapter.toJson(writer, value_.params)
        writer.endObject()
    }
}
