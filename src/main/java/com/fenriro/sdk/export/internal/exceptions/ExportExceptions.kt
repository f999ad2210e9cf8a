package com.fenriro.sdk.export.internal.exceptions

/**
 * The export's own work failed, e.g. a picture range could not be read.
 */
class ExportProcessException(message: String) : Exception(message)

/**
 * The export was stopped before it finished.
 */
class ExportStoppedException : Exception("Export stopped")
