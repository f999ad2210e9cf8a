package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.core.data.Draft

private object PermissionsGrantedDraftConsumer : (Draft) -> Unit {
    /**
     * Ignores the draft it receives; calling it has no effect.
     */
    override fun invoke(draft: Draft) {}
}
