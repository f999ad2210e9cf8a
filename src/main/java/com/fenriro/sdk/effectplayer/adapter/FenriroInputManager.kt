/*
 * Converts the editor's touch maps into maps of the SDK's Touch type and forwards each touch phase
 * to the wrapped SDK input manager. When the wrapped manager is null, the safe call skips both the
 * conversion and the forwarding, so the touch is dropped.
 */
package com.fenriro.sdk.effectplayer.adapter

import com.fenriro.sdk.core.EditorInputManager
import com.fenriro.sdk.core.params.TouchParams
import com.fenriro.sdk.effect_player.InputManager
import com.fenriro.sdk.types.Touch
import java.util.HashMap

class FenriroInputManager(
    private val inputManager: InputManager?
) : EditorInputManager {

    override fun onTouchesBegan(touches: HashMap<Long, TouchParams>) {
        inputManager?.onTouchesBegan(asFenriroTouchesMap(touches))
    }

    override fun onTouchesMoved(touches: HashMap<Long, TouchParams>) {
        inputManager?.onTouchesMoved(asFenriroTouchesMap(touches))
    }

    override fun onTouchesEnded(touches: HashMap<Long, TouchParams>) {
        inputManager?.onTouchesEnded(asFenriroTouchesMap(touches))
    }

    override fun onTouchesCancelled(touches: HashMap<Long, TouchParams>) {
        inputManager?.onTouchesCancelled(asFenriroTouchesMap(touches))
    }

    /**
     * Builds a fresh map with the same identifiers and converts each value with
     * FenriroClassFactory.createBunubaTouch; the input map is left unchanged, and an empty input
     * gives an empty map.
     */
    private fun asFenriroTouchesMap(touches: HashMap<Long, TouchParams>): HashMap<Long, Touch> {
        return hashMapOf<Long, Touch>().apply {
            touches.forEach { (identifier, touch) ->
                put(identifier, FenriroClassFactory.createBunubaTouch(touch))
            }
        }
    }

}
