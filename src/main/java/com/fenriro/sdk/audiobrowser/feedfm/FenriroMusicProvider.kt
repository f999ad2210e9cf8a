package com.fenriro.sdk.audiobrowser.feedfm

import com.fenriro.sdk.audiobrowser.domain.AudioBrowserMusicProvider

/** The V2 browser over the feed.fm catalogue. */
class FenriroMusicProvider : AudioBrowserMusicProvider()
