package com.fenriro.sdk.veui.session

import com.fenriro.sdk.veui.data.session.EditorSessionHelper

/**
 * The trimmer's session: the editing session that the trimmed videos, the aspect and the
 * transitions go into.
 */
class VideoTrimmerSessionProvider(val sessionHelper: EditorSessionHelper)
