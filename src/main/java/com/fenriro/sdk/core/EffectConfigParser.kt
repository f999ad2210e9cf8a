package com.fenriro.sdk.core

import android.net.Uri
import com.fenriro.sdk.core.ext.SdkLogger
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * Reads values from the config.json of an effect folder.
 */
class EffectConfigParser {

    /**
     * Duration in milliseconds from the "duration" field of the effect's config.json; null when
     * the file or the field is missing or cannot be read.
     */
    fun getEffectDuration(effectUri: Uri): Long? {
        val effectDir = effectUri.path ?: return null
        val config = File(effectDir, CONFIG_FILE_NAME)
        if (!config.isFile) return null
        return try {
            JSONObject(config.readText()).takeIf { it.has(FIELD_DURATION) }?.getLong(FIELD_DURATION)
        } catch (e: IOException) {
            SdkLogger.warning(TAG, "Cannot read $config", e)
            null
        } catch (e: JSONException) {
            SdkLogger.warning(TAG, "Cannot parse $config", e)
            null
        }
    }

    private companion object {
        const val TAG = "EffectConfigParser"
        const val CONFIG_FILE_NAME = "config.json"
        const val FIELD_DURATION = "duration"
    }
}
