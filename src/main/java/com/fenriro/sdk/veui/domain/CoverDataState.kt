package com.fenriro.sdk.veui.domain

import android.net.Uri

/** The state of taking a cover: in progress, stopped by the user, failed, or done with its file. */
sealed class CoverDataState {
    object Progress : CoverDataState()
    object Stopped : CoverDataState()
    object Failed : CoverDataState()
    data class Success(val uri: Uri) : CoverDataState()
}
