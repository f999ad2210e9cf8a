/*
 * Returns a new ActionPerIntervalHandler on every invocation, never a shared one.
 */
package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.core.domain.ActionPerIntervalHandler

private object ActionHandlerProvider : () -> ActionPerIntervalHandler {
    override fun invoke() = ActionPerIntervalHandler()
}
