/*
 * Declares the actions the music library UI reports: opening one category or genre, or the full
 * list of either.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory

interface MusicLibraryActionCallback {
    fun onOpenCategory(category: AudioContentCategory)
    fun onOpenAllCategories()

    fun onOpenGenre(category: AudioContentCategory)
    fun onOpenAllGenres()
}
