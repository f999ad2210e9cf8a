/*
 * Singleton factory function returning a new PhotoExportManager on each invocation.
 */
package com.fenriro.sdk.pe.editor

import com.fenriro.sdk.pe.PhotoExportManager

object PhotoExportManagerProvider : () -> PhotoExportManager {
    override fun invoke() = PhotoExportManager()
}
