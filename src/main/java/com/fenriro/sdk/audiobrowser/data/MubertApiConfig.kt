package com.fenriro.sdk.audiobrowser.data

/** Mubert access: its personal access token, set by the host; without one Mubert is off. */
class MubertApiConfig(var pat: String = "") {
    fun isMubertAvaiable(): Boolean = pat.isNotBlank()
}
