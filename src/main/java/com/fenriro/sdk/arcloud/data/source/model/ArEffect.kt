package com.fenriro.sdk.arcloud.data.source.model

/**
 * An AR effect (typeId 1001, a mask) or a colour filter (typeId 1000). uri is the local folder or
 * file of the effect, or for a cloud effect not downloaded yet, the address of its archive. etag
 * is the version of a cloud effect as the server names it.
 */
data class ArEffect(
    val id: Int,
    val name: String,
    val uri: String,
    val preview: String?,
    val etag: String?,
    val isDownloaded: Boolean,
    val typeId: Int
)
