package com.fenriro.sdk.core.ext

import org.json.JSONArray
import org.json.JSONObject

/**
 * The *OrNull getters give null for a missing key or a JSON null.
 */
fun JSONObject.getStringOrNull(name: String): String? =
    if (has(name) && !isNull(name)) getString(name) else null

fun JSONObject.getLongOrNull(name: String): Long? =
    if (has(name) && !isNull(name)) getLong(name) else null

fun JSONObject.getFloatOrNull(name: String): Float? =
    if (has(name) && !isNull(name)) getDouble(name).toFloat() else null

fun JSONObject.getBooleanOrNull(name: String): Boolean? =
    if (has(name) && !isNull(name)) getBoolean(name) else null

fun JSONObject.getJSONArrayOrNull(name: String): JSONArray? =
    if (has(name) && !isNull(name)) getJSONArray(name) else null

fun JSONObject.getObjectOrNull(name: String): JSONObject? =
    if (has(name) && !isNull(name)) getJSONObject(name) else null

/**
 * Throws JSONException like the other getters when the key is missing or not a number.
 */
fun JSONObject.getFloat(name: String): Float = getDouble(name).toFloat()

fun JSONArray.getIntArray(): IntArray = IntArray(length()) { getInt(it) }
