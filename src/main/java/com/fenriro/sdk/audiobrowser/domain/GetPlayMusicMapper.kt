/*
 * Turns a category response into a GenericTree of TrackCategory. The tree hangs under a root whose
 * id is "root" and whose name is the localized category-screen title. A category list takes
 * priority over the response's error field. Only when the list is absent does the error become a
 * failure through the injected parser, and with neither present the result is CategoriesNotFound.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.content.Context
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.mubert.ApiException
import com.fenriro.sdk.audiobrowser.mubert.GetPlayMusicResponse
import com.fenriro.sdk.core.collection.GenericTree

/** Mubert's category list as a tree under a root named like the category screen. */
class GetPlayMusicMapper(
    private val apiExceptionParser: ApiExceptionParser,
    private val context: Context,
) : Mapper<GetPlayMusicResponse, GenericTree<TrackCategory>> {

    override fun map(params: GetPlayMusicResponse): Result<GenericTree<TrackCategory>> {
        val error = params.error
        val categories = params.data?.categories
        // A non-null list wins even if an error is also set; an empty list gives a root with no
        // children.
        return when {
            categories != null -> {
                val root = GenericTree.Node(TrackCategory(ROOT_ID, context.getString(R.string.audio_browser_title_category)))
                categories.forEach { root.addChild(it.toNode(ROOT_ID)) }
                Result.Data(GenericTree(root))
            }
            error != null -> Result.Failure(apiExceptionParser.parse(ApiException(error.code, error.text)))
            else -> Result.Failure(TrackLoadingException.CategoriesNotFound())
        }
    }

    private fun GetPlayMusicResponse.Category.toNode(parentId: String): GenericTree.Node<TrackCategory> {
        // Each id is the parent's id plus the name: "Jazz" under the root becomes "root/Jazz", and
        // its child "Calm" becomes "root/Jazz/Calm". Siblings with the same name get the same id.
        val id = "$parentId/$name"
        // hasSubCategories is true only for a non-empty child list, and the recursion goes as deep
        // as the response nests.
        return GenericTree.Node(TrackCategory(id, name, playlist, !categories.isNullOrEmpty())).also { node ->
            categories.orEmpty().forEach { node.addChild(it.toNode(id)) }
        }
    }

    companion object {
        const val ROOT_ID = "root"
    }
}
