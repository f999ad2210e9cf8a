package com.fenriro.sdk.audiobrowser.data

/** Which sources the V1 browser shows. */
interface AudioBrowserConfigProvider {
    val config: AudioBrowserConfig
}
