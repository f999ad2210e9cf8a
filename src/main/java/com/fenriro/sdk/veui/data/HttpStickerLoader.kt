/*
 * Downloads a sticker with a blocking OkHttp call and streams the body into a file, turning every
 * failure into StickerLoadingException.
 */
package com.fenriro.sdk.veui.data

import java.io.File
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads sticker files over HTTP.
 */
class HttpStickerLoader(private val client: OkHttpClient) : StickerLoader {

    override fun loadStickerFile(file: File, url: String) {
        try {
            // execute blocks the calling thread until the response arrives.
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) {
                    throw StickerLoadingException("Cannot load sticker $url: ${response.code}")
                }
                // Parent folders are created so the output stream can open a new path.
                file.parentFile?.mkdirs()
                file.outputStream().use { body.byteStream().copyTo(it) }
            }
        } catch (e: IOException) {
            // StickerLoadingException is an IOException, so it is rethrown as is, not wrapped.
            if (e is StickerLoadingException) throw e
            throw StickerLoadingException("Cannot load sticker $url", e)
        } catch (e: IllegalArgumentException) {
            // Request.Builder.url throws IllegalArgumentException for an address it cannot parse.
            throw StickerLoadingException("Invalid sticker address $url", e)
        }
    }
}
