package com.fenriro.sdk.audiobrowser.data

@Deprecated("Remove after migration to V2")
enum class AudioBrowserConfig {
    /** show remote and local data */
    REMOTE_LOCAL,

    /** show remote only data */
    REMOTE,

    /** show local only data */
    LOCAL;
}
