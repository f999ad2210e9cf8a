package com.fenriro.sdk.core.data

import android.content.Context

/**
 * Base of the loaders of device media for the editor.
 *
 * @param minVideoDuration shortest video in milliseconds the editor accepts
 * @param mediaValidationWrapper validates the loaded media
 */
open class EditorMediaContentLoader(
    protected val context: Context,
    protected val minVideoDuration: Long,
    protected val mediaValidationWrapper: MediaDataGalleryValidationWrapper
)
