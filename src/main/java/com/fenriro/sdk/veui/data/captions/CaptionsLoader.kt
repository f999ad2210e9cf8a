package com.fenriro.sdk.veui.data.captions

import com.fenriro.sdk.veui.captions.CaptionsData
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import java.io.File
import java.io.IOException
import java.util.UUID
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Makes captions of the speech in an audio file.
 */
interface CaptionsLoader {
    /**
     * The lines in the order spoken, times in milliseconds of the audio; empty when no speech is
     * recognized. Throws IOException when the service cannot be reached or answers badly.
     */
    suspend fun load(audio: File, language: CaptionsLanguage): List<CaptionsData>
}

internal class FenriroCaptionsLoader(private val apiService: CaptionsApiService) : CaptionsLoader {

    override suspend fun load(audio: File, language: CaptionsLanguage): List<CaptionsData> {
        if (apiService.captionsUrl.isEmpty()) throw IOException("Captions service URL is not set")
        val body = apiService.captionsApi.transcribe(
            apiService.captionsUrl,
            language.code.toRequestBody(TEXT),
            MultipartBody.Part.createFormData("audio", audio.name, audio.asRequestBody(AUDIO))
        )
        val captions = try {
            JSONObject(body.use { it.string() }).getJSONArray("captions")
        } catch (e: org.json.JSONException) {
            throw IOException("Unexpected captions answer", e)
        }
        return List(captions.length()) { index ->
            val caption = captions.getJSONObject(index)
            CaptionsData(
                uuid = UUID.randomUUID(),
                text = caption.getString("text"),
                startTime = (caption.getDouble("start") * 1000).toLong(),
                endTime = (caption.getDouble("end") * 1000).toLong()
            )
        }
    }

    private companion object {
        val TEXT = "text/plain".toMediaType()
        val AUDIO = "audio/mp4".toMediaType()
    }
}
