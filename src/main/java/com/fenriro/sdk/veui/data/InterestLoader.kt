package com.fenriro.sdk.veui.data

import com.fenriro.sdk.veui.domain.InterestData
import com.fenriro.sdk.veui.ui.interaction.InterestResult
import java.io.IOException
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

/**
 * Suggests interests for the text typed into an interest on the video.
 */
interface InterestLoader {
    suspend fun loadInterests(query: String): InterestResult
}

/**
 * Asks the interests service at [url] (GET url?query=text, answering {"interests": [...]}).
 * No service is known to this build: an empty [url] gives a Failure.
 */
class HttpInterestLoader(
    private val client: OkHttpClient,
    private val url: String
) : InterestLoader {

    override suspend fun loadInterests(query: String): InterestResult {
        val address = url.toHttpUrlOrNull()?.newBuilder()?.addQueryParameter("query", query)?.build()
            ?: return InterestResult.Failure(query, "No interests service at \"$url\"")
        return try {
            client.newCall(Request.Builder().url(address).build()).execute().use { response ->
                val body = response.body?.string()
                if (!response.isSuccessful || body == null) {
                    InterestResult.Failure(query, "Interests service answered ${response.code}")
                } else {
                    val interests = JSONObject(body).getJSONArray("interests")
                    InterestResult.Success(query, List(interests.length()) { InterestData(interests.getString(it)) })
                }
            }
        } catch (e: IOException) {
            InterestResult.Failure(query, e.message)
        } catch (e: JSONException) {
            InterestResult.Failure(query, e.message)
        }
    }
}
