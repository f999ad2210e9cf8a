package com.fenriro.sdk.veui.ui.sharing

import androidx.lifecycle.ViewModel
import com.fenriro.sdk.core.CoroutineDispatcherProvider

/**
 * The view model of the sharing of an exported video. Only VeUiSdkKoinModule names it, and no
 * screen in the tree uses it: it holds what the module hands it. Its player, preview, saving,
 * items, tracking and metadata types have no implementation here; a host that shows the sharing
 * binds them (with the dispatchers) before asking for this view model.
 */
class VideoSharingViewModel(
    private val shareHandler: SharingActionHandler,
    private val videoPlayerPlugin: VideoPlayerPlugin,
    private val videoPreviewFramePlayer: VideoPreviewFramePlayer,
    private val saveVideoStateHandle: SaveVideoStateHandle,
    private val sharingItemsLoader: SharingItemsLoader,
    private val dispatchers: CoroutineDispatcherProvider,
    private val tracking: SharingTracking,
    private val shareMetadataProvider: ShareMetadataProvider
) : ViewModel()

/** Plays the exported video on the sharing screen. */
interface VideoPlayerPlugin

/** Shows frames of the exported video as its preview. */
interface VideoPreviewFramePlayer

/** Keeps whether the exported video is saved. */
interface SaveVideoStateHandle

/** Loads the targets that the video can be shared to. */
interface SharingItemsLoader

/** Reports what the user does on the sharing screen. */
interface SharingTracking

/** Gives the metadata sent with a shared video. */
interface ShareMetadataProvider
