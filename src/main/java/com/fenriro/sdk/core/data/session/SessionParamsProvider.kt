package com.fenriro.sdk.core.data.session

import java.io.File

/**
 * Gives the file holding the parameters of the current session.
 */
interface SessionParamsProvider {
    fun getSessionParamsFile(): File
}
