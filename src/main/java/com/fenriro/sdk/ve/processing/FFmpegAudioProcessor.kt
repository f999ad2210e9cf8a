package com.fenriro.sdk.ve.processing

import android.content.Context

/**
 * Processes audio with FFmpeg filters; the FFmpeg library is not part of this build.
 */
class FFmpegAudioProcessor(context: Context)
