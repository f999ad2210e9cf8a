package com.fenriro.sdk.audiobrowser.di

import com.fenriro.sdk.audiobrowser.data.AudioBrowserConfig
import com.fenriro.sdk.audiobrowser.data.AudioBrowserConfigProvider

/** The V1 browser shows remote (Mubert) and device tracks. */
class AudioBrowserConfigProviderImpl : AudioBrowserConfigProvider {
    override val config: AudioBrowserConfig = AudioBrowserConfig.REMOTE_LOCAL
}
