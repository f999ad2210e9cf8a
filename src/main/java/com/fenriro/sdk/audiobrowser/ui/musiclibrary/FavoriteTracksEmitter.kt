/*
 * Loads favorite tracks through the view model and emits that single result, success or error, to
 * the collector.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import com.fenriro.sdk.audiobrowser.domain.AudioContentResult

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun emitFavoriteTracks(
    model: MusicLibraryViewModel,
    collector: FlowCollector<AudioContentResult>,
) {
    collector.emit(model.loadFavoriteTracksInternal())
}
