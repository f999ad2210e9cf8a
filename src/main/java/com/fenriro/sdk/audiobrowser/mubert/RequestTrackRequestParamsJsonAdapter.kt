/*
 * Converts RequestTrackRequestParams to and from a JSON object with a "method" string and a nested
 * "params" object, handing the nested object to the RequestTrackParams adapter from Moshi. Because
 * "method" can be left out, fromJson records in a bit mask which constructor defaults are still
 * needed. When a default applies, it calls a constructor taking that mask, found by reflection
 * once and cached. "params" has no default and must be present and non-null.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RequestTrackRequestParamsJsonAdapter(moshi: Moshi) :
    JsonAdapter<RequestTrackRequestParams>() {
    private val options: JsonReader.Options = JsonReader.Options.of("method", "params")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "method")

    private val requestTrackParamsAdapter: JsonAdapter<RequestTrackParams> =
        moshi.adapter(RequestTrackParams::class.java, emptySet(), "params")

    @Volatile
    private var constructorRef: Constructor<RequestTrackRequestParams>? = null

    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("RequestTrackRequestParams").append(')')
    }

    override fun fromJson(reader: JsonReader): RequestTrackRequestParams {
        var method: String? = null
        var params: RequestTrackParams? = null
        // Bit i set means constructor parameter i still needs its default. All bits start set, and
        // only bit 0 (method) is ever cleared.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    method =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("method",
                            "method", reader)
                    // "method" was present, so its default value is not needed
                    mask0 = mask0 and 0x00000001.inv()
                }

                1 -> {
                    params = requestTrackParamsAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("params", "params", reader)
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffe is -1 with bit 0 cleared, meaning "method" was read. In that case the plain
        // constructor is called with no defaults; {"method":"x","params":{...}} takes this path,
        // and the cast holds because the bit is cleared only after method is assigned.
        if (mask0 == 0xfffffffe.toInt()) {
            return RequestTrackRequestParams(method as String, params ?: throw Util.missingProperty("params",
                "params", reader))
        } else {
            // Reached only when "method" was absent. The constructor with the extra Int mask and
            // marker parameters is used so the class fills in its default; the lookup happens once
            // and is stored in constructorRef.
            val localConstructor: Constructor<RequestTrackRequestParams>? = this.constructorRef
                ?: RequestTrackRequestParams::class.java.getDeclaredConstructor(String::class.java,
                    RequestTrackParams::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also {
                        this.constructorRef = it
                    }
            // method is null here and passed as a placeholder; mask0 (-1) tells the constructor to
            // replace it with its default, and the trailing null fills the marker parameter.
            return localConstructor!!.newInstance(method, params ?: throw
            Util.missingProperty("params", "params", reader),
                mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: RequestTrackRequestParams?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("method")
        stringAdapter.toJson(writer, value_.method)
        writer.name("params")
        // The nested keys are written by the RequestTrackParams adapter, in that adapter's order.
        requestTrackParamsAdapter.toJson(writer, value_.params)
        writer.endObject()
    }
}
