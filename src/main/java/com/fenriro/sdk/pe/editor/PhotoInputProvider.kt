/*
 * Singleton factory function returning a new PhotoInput on each invocation.
 */
package com.fenriro.sdk.pe.editor

import com.fenriro.sdk.input.PhotoInput

object PhotoInputProvider : () -> PhotoInput {
    override fun invoke() = PhotoInput()
}
