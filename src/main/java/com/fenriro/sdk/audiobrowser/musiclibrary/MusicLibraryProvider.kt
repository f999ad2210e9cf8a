/*
 * Music library provider that sets fromRecommendedSound to false and inherits all other behavior.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.fenriro.sdk.audiobrowser.domain.AbstractMusicLibraryProvider

class MusicLibraryProvider : AbstractMusicLibraryProvider() {
    override val fromRecommendedSound: Boolean = false
}
