package com.fenriro.sdk.veui.domain

/**
 * Whether the cover screen comes before the export (EXTENDED) or the export starts at once (NONE).
 */
enum class CoverProvider {
    EXTENDED,
    NONE
}
