/*
 * Hands the clearing of recommended tracks to autoCutMusicHelper.
 */
package com.fenriro.sdk.veui.ui.editor

internal suspend fun EditorViewModel.clearRecommendedSoundTracks() {
    autoCutMusicHelper.clearLoadedTracks()
}
