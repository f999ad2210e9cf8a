/*
 * Restores a saved fragment stack into the activity's fragment container. For a non-empty session
 * opened from the drafts entry point, it first asks the activity to add drafts to the back stack.
 * It then pops fragments top first, replacing the container with each known type under a fixed
 * tag. Pending transactions run synchronously, and the container is shown only if a trimmer,
 * editor or V2 editor was restored. Fragments of any other type are popped and skipped.
 */
package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.replaceFragment
import com.fenriro.sdk.ve.domain.isDrafts
import com.fenriro.sdk.ve.flow.session.RestoreSessionArgs
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2Fragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment

import java.util.Stack

internal class SessionRestorer(
    private val session: RestoreSessionArgs,
    private val activity: VideoCreationActivity,
    private val stack: Stack<SdkBaseFragment>
) : () -> Unit {
    override fun invoke() {
        // Both checks must pass, and this step runs before any fragment is replaced.
        if (!session.session.isEmpty() && activity.entryPoint.isDrafts) {
            activity.addDraftsToBackStackIfNeeded()
        }
        // Set by any trimmer, editor or V2 editor; the camera alone never sets it.
        var visible = false
        // pop returns the last-pushed fragment first and the loop empties the stack, so a second
        // invoke restores nothing.
        while (!stack.isEmpty()) {
            val fragment = stack.pop()
            SdkLogger.debug("VideoCreationActivity", "Restore session fragment = $fragment")
            when (fragment) {
                // Restoring the camera alone does not reveal the fragment container
                is CameraFragment -> {
                    activity.supportFragmentManager.replaceFragment(
                        fragment,
                        "CameraFragment",
                        R.id.videoCreationFragmentContainer,
                        true
                    )
                }
                is VideoTrimmerFragment -> {
                    visible = true
                    activity.supportFragmentManager.replaceFragment(
                        fragment,
                        "VideoTrimmerFragment",
                        R.id.videoCreationFragmentContainer,
                        true
                    )
                }
                is EditorFragment -> {
                    visible = true
                    activity.supportFragmentManager.replaceFragment(
                        fragment,
                        "EditorFragment",
                        R.id.videoCreationFragmentContainer,
                        true
                    )
                }
                is VideoEditorV2Fragment -> {
                    visible = true
                    activity.supportFragmentManager.replaceFragment(
                        fragment,
                        "VEV2EditorFragment",
                        R.id.videoCreationFragmentContainer,
                        true
                    )
                }
            }
        }
        // Runs the queued replacements now, so the fragments are attached before the container is
        // revealed.
        activity.supportFragmentManager.executePendingTransactions()
        // A stack holding only a CameraFragment leaves visible false, so showFragmentContainer is
        // not called.
        if (visible) {
            activity.showFragmentContainer()
        }
        SdkLogger.debug("VideoCreationActivity", "Session restored successfully!")
    }
}
