package com.fenriro.sdk.ve.flow.session

import com.fenriro.sdk.core.ui.SdkBaseFragment
import java.util.Stack

/**
 * The screens of an unfinished session, the top screen pushed first, and whether they come back
 * without asking (a draft that was picked).
 */
data class RestoreSessionArgs(
    val session: Stack<SdkBaseFragment>,
    val forceRestore: Boolean = false
)
