package com.fenriro.sdk.cameraui.domain

import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource

/**
 * What can be changed within a PiP layout.
 */
enum class PipLayoutAction(val iconRes: Int, val stringRes: Int) {
    SWAP_HORIZONTAL(R.drawable.ic_pip_action_swap_horizontal, R.string.pip_action_swap_horizontal),
    SWAP_VERTICAL(R.drawable.ic_pip_action_swap_vertical, R.string.pip_action_swap_vertical),
    ROUND(R.drawable.ic_pip_action_round, R.string.pip_action_round),
    SQUARE(R.drawable.ic_pip_action_square, R.string.pip_action_square),
    ORIGINAL(R.drawable.ic_pip_action_original, R.string.pip_action_original),
    CENTERED(R.drawable.ic_pip_action_centered, R.string.pip_action_centered)
}

/**
 * How the PiP video and the camera share the screen, and the actions each layout offers.
 */
enum class PipLayoutSettings(val iconRes: Int, val stringRes: Int, val availableActions: List<PipLayoutAction>) {
    FLOATING(
        R.drawable.ic_pip_layout_floating, R.string.pip_mode_floating,
        listOf(PipLayoutAction.ROUND, PipLayoutAction.SQUARE, PipLayoutAction.SWAP_HORIZONTAL)
    ),
    TOP_BOTTOM(R.drawable.ic_pip_layout_top_bottom, R.string.pip_mode_top_bottom, listOf(PipLayoutAction.SWAP_VERTICAL)),
    LEFT_RIGHT(R.drawable.ic_pip_layout_left_right, R.string.pip_mode_left_right, listOf(PipLayoutAction.SWAP_HORIZONTAL)),
    REACT(
        R.drawable.ic_pip_layout_react, R.string.pip_mode_react,
        listOf(PipLayoutAction.ORIGINAL, PipLayoutAction.CENTERED, PipLayoutAction.SWAP_HORIZONTAL)
    )
}

/**
 * A green screen background of the gallery, checked when applied.
 */
typealias CheckableSimpleGalleryResource = CheckableData<SimpleGalleryResource>
