/*
 * Builds the effect lists for the editor's filter, backdrop, overlay, look, hair, lips and eyes
 * pickers. The file-backed kinds list assets through photoEditorEffectProvider on ioDispatcher and
 * key each one by its lowercased file name. mapEffectsWithNames then keeps and orders only the
 * effects named in the matching array of the app content JSON. The color kinds are built straight
 * from arrays in the effects config JSON instead. Both JSON files are read through readFile, which
 * turns a read failure into an empty string, so parsing fails and the JSON getters return null.
 */
package com.fenriro.sdk.pe.editor.data.providers

import android.content.Context
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getResourceByName
import com.fenriro.sdk.pe.PhotoEditorEffectDataProvider
import com.fenriro.sdk.pe.R
import com.fenriro.sdk.pe.editor.data.EffectType
import com.fenriro.sdk.pe.editor.data.PhotoEditorAction
import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffect
import java.io.File
import java.io.IOException
import java.nio.charset.Charset
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Only the provideFeatures listing and map building in the suspend loaders run on ioDispatcher;
 * the three color loaders are plain functions.
 */
class EffectFeaturesProvider(
    private val context: Context,
    private val photoEditorEffectProvider: PhotoEditorEffectDataProvider,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    companion object {
        private const val TAG = "EffectFeaturesProvider"
        /**
         * The effects config supplies the hair, lips and eyes arrays; the app content config names
         * and orders the file-backed effects.
         */
        private const val EFFECTS_CONFIG_JSON = "effects_content_config.json"
        private const val APP_CONTENT_JSON = "app_content_config.json"
    }

    /**
     * Each LUT becomes a filter that sets full strength and then the LUT path. For example,
     * Warm.png gives key and name "warm", effectId "Lut/Warm" and
     * Filter.set('beautyeffect_luts/Warm.png'). Files whose names differ only in case share a key,
     * and the later one wins.
     */
    suspend fun loadLutsEffects(): List<PhotoEditorActionEffect> {
        val mapOfEffects = mutableMapOf<String, PhotoEditorActionEffect>()

        withContext(ioDispatcher) {
            val list = photoEditorEffectProvider.provideFeatures("beautyeffect_luts")
            list?.forEach {
                val file = File(it)
                val name = file.nameWithoutExtension.lowercase()
                mapOfEffects[name] = PhotoEditorActionEffect(
                    effectId = "Lut/${file.nameWithoutExtension}",
                    action = PhotoEditorAction.EFFECTS,
                    effectType = EffectType.FILTERS,
                    name = name,
                    iconResId = getLutIconId(name),
                    jsCallList = listOf("Filter.strength(1.0)", "Filter.set('beautyeffect_luts/${file.name}')")
                )
            }
        }

        // This read runs on the caller's dispatcher, outside the withContext block, and happens
        // again on every loader call.
        val appContentJson = getAppContentJson()
        return mapEffectsWithNames(mapOfEffects, appContentJson?.optJSONArray("filters"), mutableListOf())
    }

    /**
     * "warm sun" looks up ic_lut_warm_sun. A missing drawable falls back to ic_lut_default, while
     * the other icon helpers return 0.
     */
    private fun getLutIconId(lutName: String): Int {
        val iconName = "ic_lut_" + lutName.lowercase().replace(" ", "_")
        return context.getResourceByName(iconName, "drawable") ?: R.drawable.ic_lut_default
    }

    /**
     * Blur is not file-backed and is passed in as the starting result list. It is therefore always
     * first and always returned, even when the listing or the app content JSON is missing.
     */
    suspend fun loadBackgroundEffects(): List<PhotoEditorActionEffect> {
        val list = mutableListOf(
            PhotoEditorActionEffect(
                effectId = "Background/Blur",
                nameResId = R.string.effects_backdrop_blur,
                action = PhotoEditorAction.EFFECTS,
                effectType = EffectType.BACKDROP,
                name = "Blur",
                iconResId = R.drawable.ic_pe_backdrop_blur,
                jsCallString = "Background.blur(0.6)"
            )
        )

        val mapOfEffects = mutableMapOf<String, PhotoEditorActionEffect>()
        withContext(ioDispatcher) {
            val backgroundsList = photoEditorEffectProvider.provideFeatures("beautyeffect_backdrops")
            backgroundsList?.forEach {
                val file = File(it)
                // marble_tile.jpg gives name "marble", effectId "Background/marble" and icon
                // ic_pe_backdrop_marble, while the texture call keeps the full file name.
                val name = file.nameWithoutExtension.removeSuffix("_tile").lowercase()
                mapOfEffects[name] = PhotoEditorActionEffect(
                    effectId = "Background/$name",
                    action = PhotoEditorAction.EFFECTS,
                    effectType = EffectType.BACKDROP,
                    name = name,
                    iconResId = context.getResourceByName("ic_pe_backdrop_$name", "drawable") ?: 0,
                    jsCallString = "Background.texture('beautyeffect_backdrops/${file.name}')",
                )
            }
        }

        val appContentJson = getAppContentJson()
        return mapEffectsWithNames(mapOfEffects, appContentJson?.optJSONArray("backdrops"), list)
    }

    /**
     * Each overlay runs three calls in this order: enable the foreground, set its texture, then
     * set the blend.
     */
    suspend fun loadForegroundEffects(): List<PhotoEditorActionEffect> {
        val mapOfEffects = mutableMapOf<String, PhotoEditorActionEffect>()

        withContext(ioDispatcher) {
            val list = photoEditorEffectProvider.provideFeatures("beautyeffect_foregrounds")
            list?.forEachIndexed { index, _ ->
                val file = File(list[index])
                val name = file.nameWithoutExtension.lowercase()

                val bundleInitArgs = listOf(
                    "Foreground.enable()",
                    "Foreground.texture('beautyeffect_foregrounds/${file.name}')",
                    "Foreground.blend(6)"
                )


                mapOfEffects[name] = PhotoEditorActionEffect(
                    effectId = "Foreground/$name",
                    action = PhotoEditorAction.EFFECTS,
                    effectType = EffectType.OVERLAYS,
                    name = name,
                    iconResId = getForegroundIconId(name),
                    jsCallList = bundleInitArgs
                )
            }
        }

        val appContentJson = getAppContentJson()
        return mapEffectsWithNames(mapOfEffects, appContentJson?.optJSONArray("foregrounds"), mutableListOf())
    }

    private fun getForegroundIconId(effectName: String): Int {
        val iconName = "ic_overlay_" + effectName.lowercase()
        return context.getResourceByName(iconName, "drawable") ?: 0
    }

    /**
     * An empty string from readFile makes JSONObject throw JSONException, so a missing or
     * unreadable config ends as null.
     */
    private fun getEffectsJson(): JSONObject? {
        return try {
            JSONObject(readFile(EFFECTS_CONFIG_JSON))
        } catch (error: JSONException) {
            null
        }
    }

    private fun getAppContentJson(): JSONObject? {
        return try {
            JSONObject(readFile(APP_CONTENT_JSON))
        } catch (error: JSONException) {
            null
        }
    }

    /**
     * Returns the file as UTF-8 text. When the stream is absent or reading fails, it logs a
     * warning and returns an empty string, and callers rely on that empty string failing JSON
     * parsing.
     */
    private fun readFile(fileName: String): String {
        // A missing file throws here, before the read below; it counts as no stream.
        val inputStream = try {
            photoEditorEffectProvider.provideInputStream(fileName)
        } catch (ex: IOException) {
            null
        }

        if (inputStream == null) {
            SdkLogger.warning(TAG, "Cannot read file: stream is empty")
            return ""
        }

        return try {
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            return String(buffer, Charset.forName("UTF-8"))
        } catch (ex: IOException) {
            SdkLogger.warning(TAG, "Error getting effects JSON")
            return ""
        }
    }

    /**
     * Follows the same flow as the LUT loader, but each entry is a MAKEUP action with a single
     * Makeup.set call, ordered by the "makeups" array.
     */
    suspend fun loadLooksEffects(): List<PhotoEditorActionEffect> {
        val mapOfEffects = mutableMapOf<String, PhotoEditorActionEffect>()

        withContext(ioDispatcher) {
            val list = photoEditorEffectProvider.provideFeatures("beautyeffect_makeups")
            list?.forEach {
                val file = File(it)
                val name = file.nameWithoutExtension.lowercase()

                mapOfEffects[name] = PhotoEditorActionEffect(
                    effectId = "Looks/${file.nameWithoutExtension}",
                    action = PhotoEditorAction.MAKEUP,
                    effectType = EffectType.LOOKS,
                    name = name,
                    iconResId = getLookIconId(name),
                    jsCallString = "Makeup.set('beautyeffect_makeups/${file.name}')"
                )
            }
        }

        val appContentJson = getAppContentJson()
        return mapEffectsWithNames(mapOfEffects, appContentJson?.optJSONArray("makeups"), mutableListOf())
    }

    private fun getLookIconId(effectName: String): Int {
        val iconName = "ic_looks_" + effectName.lowercase()
        return context.getResourceByName(iconName, "drawable") ?: 0
    }

    /**
     * Builds one effect per "hairColors" entry, in JSON order and with no name filtering. It
     * returns empty when the config can't be parsed, but a config without that key throws
     * JSONException from getJSONArray.
     */
    fun loadHairColorsList(): List<PhotoEditorActionEffect> {
        val hairColors = getEffectsJson()?.getJSONArray("hairColors") ?: return emptyList()
        val list = mutableListOf<PhotoEditorActionEffect>()
        for (i in 0 until hairColors.length()) {
            val colorItem = hairColors.getJSONObject(i)
            val name = colorItem.optString("id")
            val color = colorItem.optString("color")
            // Each group of four space-separated values is one color
            val colorList = color.split(" ").chunked(4).filter { it.size == 4 }.map {
                it[0] + " " + it[1] + " " + it[2] + " " + it[3]
            }
            // Each color is quoted, and dropLast removes the trailing comma. The example above
            // yields Hair.color('0.1 0.2 0.3 1','0.4 0.5 0.6 1'), and an empty or short color
            // string yields Hair.color().
            var bundleInitArgs = ""
            colorList.forEach { rgbValue ->
                bundleInitArgs += "\'$rgbValue\',"
            }
            bundleInitArgs = bundleInitArgs.dropLast(1)

            list.add(
                PhotoEditorActionEffect(
                    effectId = "Hair/$name",
                    action = PhotoEditorAction.MAKEUP,
                    effectType = EffectType.HAIR,
                    name = colorItem.optString("id"),
                    iconResId = context.getResourceByName(
                        "ic_hair_${name.lowercase()}",
                        "drawable"
                    ) ?: 0,
                    jsCallString = "Hair.color($bundleInitArgs)"
                )
            )
        }

        return list
    }

    /**
     * A non-blank shineColor produces a shiny effect with five calls; otherwise one matt call uses
     * the color. Icon names drop spaces, so "Soft Rose" looks up ic_lips_softrose.
     */
    fun loadLipsColorsList(): List<PhotoEditorActionEffect> {
        val lipsColors = getEffectsJson()?.getJSONArray("lipsColors") ?: return emptyList()
        val list = mutableListOf<PhotoEditorActionEffect>()

        for (i in 0 until lipsColors.length()) {
            val colorItem = lipsColors.getJSONObject(i)
            val name = colorItem.optString("id")
            val shineColor = colorItem.optString("shineColor")

            val effect = if (shineColor.isNotBlank()) {
                // The split must give at least four values, read in order as saturation, shine
                // intensity, shine bleeding and brightness. Fewer values throw
                // IndexOutOfBoundsException, and extra values are ignored.
                val shinyProperties = shineColor.split(" ")

                val bundleInitArgs = listOf(
                    "Lips.shiny('${colorItem.optString("color")}')",
                    "Lips.saturation(${shinyProperties[0]})",
                    "Lips.shineIntensity(${shinyProperties[1]})",
                    "Lips.shineBleeding(${shinyProperties[2]})",
                    "Lips.brightness(${shinyProperties[3]})",
                )

                PhotoEditorActionEffect(
                    effectId = "Lips/${colorItem.optString("id")}",
                    action = PhotoEditorAction.MAKEUP,
                    effectType = EffectType.LIPS,
                    name = name,
                    iconResId = getLipsIconId(name.removeSpaces()),
                    jsCallList = bundleInitArgs
                )
            } else {
                PhotoEditorActionEffect(
                    effectId = "Lips/${colorItem.optString("id")}",
                    action = PhotoEditorAction.MAKEUP,
                    effectType = EffectType.LIPS,
                    name = name,
                    iconResId = getLipsIconId(name.removeSpaces()),
                    jsCallString = "Lips.matt('${colorItem.optString("color")}')"
                )
            }

            list.add(effect)
        }

        return list
    }

    private fun getLipsIconId(effectName: String): Int {
        val iconName = "ic_lips_" + effectName.lowercase()
        return context.getResourceByName(iconName, "drawable") ?: 0
    }

    /**
     * Makes one Eyes.color call per entry, passing the color string unchanged. The id is used as
     * is in effectId and lowercased for the icon.
     */
    fun loadEyesColorsList(): List<PhotoEditorActionEffect> {
        val eyesColors = getEffectsJson()?.getJSONArray("eyesColors") ?: return emptyList()
        val list = mutableListOf<PhotoEditorActionEffect>()

        for (i in 0 until eyesColors.length()) {
            val colorItem = eyesColors.getJSONObject(i)
            val name = colorItem.optString("id")

            list.add(
                PhotoEditorActionEffect(
                    effectId = "Eyes/$name",
                    action = PhotoEditorAction.MAKEUP,
                    effectType = EffectType.EYES,
                    name = name,
                    iconResId = context.getResourceByName("ic_eyes_${name.lowercase()}", "drawable")
                        ?: 0,
                    jsCallString = "Eyes.color('${colorItem.optString("color")}')"
                )
            )
        }

        return list
    }

    /**
     * The JSON name list decides which loaded effects are returned and in what order. Each name is
     * matched after removing spaces and lowercasing, and the match is copied with the JSON name as
     * its display name, so "Warm Sun" matches key "warmsun". Unmatched names and unlisted effects
     * are dropped, and a repeated name adds the effect again. A null list returns resultList
     * unchanged.
     */
    private fun mapEffectsWithNames(
        mapOfEffects: MutableMap<String, PhotoEditorActionEffect>,
        nameList: JSONArray?,
        resultList: MutableList<PhotoEditorActionEffect>
    ): List<PhotoEditorActionEffect> {

        if (nameList != null) {
            for (i in 0 until nameList.length()) {
                val nameItem = nameList.getString(i)
                val key = nameItem.removeSpaces().lowercase()
                val resultedEffect = mapOfEffects[key]
                if (resultedEffect != null) {
                    resultList.add(resultedEffect.copy(name = nameItem))
                }
            }
        }

        return resultList
    }
}

/**
 * Removes only the space character; tabs and other whitespace remain.
 */
internal fun String.removeSpaces() = replace(" ", "")
