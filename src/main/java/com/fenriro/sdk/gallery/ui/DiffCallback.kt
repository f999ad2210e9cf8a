/*
 * Tells RecyclerView's DiffUtil how to compare gallery items. Identity is the source URI, the
 * visible content is the album plus the validation result, and a changed validation result is sent
 * as a payload.
 */
package com.fenriro.sdk.gallery.ui

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.gallery.data.GalleryResource

val DIFF_CALLBACK: DiffUtil.ItemCallback<GalleryResource> = object: DiffUtil.ItemCallback<GalleryResource>() {
    // Two items with the same URI count as one item, even when their other fields differ.
    override fun areItemsTheSame(oldItem: GalleryResource, newItem: GalleryResource): Boolean {
        return oldItem.sourceUri == newItem.sourceUri
    }

    override fun areContentsTheSame(oldItem: GalleryResource, newItem: GalleryResource): Boolean {
        return oldItem.album == newItem.album
                && oldItem.validationResult == newItem.validationResult
    }

    override fun getChangePayload(oldItem: GalleryResource, newItem: GalleryResource): Any? {
        // If only the album changed, this defers to the default payload, null, which makes the
        // item fully rebind; otherwise the new item itself is the payload for a partial update.
        return if (oldItem.validationResult == newItem.validationResult) {
            super.getChangePayload(oldItem, newItem)
        } else {
            newItem
        }
    }
}
