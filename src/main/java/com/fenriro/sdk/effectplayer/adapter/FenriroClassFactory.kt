/*
 * Converts SDK core parameter types into the native effect player's types, and builds the player,
 * utility manager and resource manager objects used by the adapter. Each enum conversion maps a
 * value to the counterpart of the same name, except that DEFAULT_SYNCHRONOUS_WHEN_TRACKING maps to
 * SYNCHRONOUS_WHEN_EFFECT_LOADED. Frame conversion picks a builder by FullImageDataParams.type.
 * Every builder attaches an orientation made from the converted camera orientation and the
 * mirroring flag. Both effect player factories create an EffectPlayer at the given size and wrap
 * it in FenriroEffectPlayer with a new EffectConfigParser. Only the camera factory also sets max
 * faces and consistency mode.
 */
package com.fenriro.sdk.effectplayer.adapter

import android.content.Context
import android.graphics.Rect
import android.util.Size
import com.fenriro.sdk.core.EditorEffectPlayer
import com.fenriro.sdk.core.EffectConfigParser
import com.fenriro.sdk.core.params.FullImageDataParams
import com.fenriro.sdk.core.params.PixelFormatType
import com.fenriro.sdk.core.params.TouchParams
import com.fenriro.sdk.effect_player.CameraOrientation
import com.fenriro.sdk.effect_player.ConsistencyMode
import com.fenriro.sdk.effect_player.EffectPlayer
import com.fenriro.sdk.effect_player.EffectPlayerConfiguration
import com.fenriro.sdk.types.FullImageData
import com.fenriro.sdk.types.PixelFormat
import com.fenriro.sdk.types.PixelRect
import com.fenriro.sdk.types.Touch

object FenriroClassFactory {
    /**
     * Creates [FenriroUtilityManager] instance with its effect resource manager.
     */
    fun createUtilityManager(
        context: Context,
        faceArToken: String,
        extractExternalResources: Boolean,
        externalResourcePaths: List<String> = emptyList(),
    ): FenriroUtilityManager {
        // The resource manager is built from the context's assets and files directory, using the
        // extraction flag. externalResourcePaths defaults to an empty list.
        return FenriroUtilityManager(
            context,
            createEffectResourceManager(
                context = context,
                extractExternalResources = extractExternalResources
            ),
            faceArToken,
            externalResourcePaths
        )
    }

    fun createFullImageData(fullImageDataParams: FullImageDataParams): FullImageData {
        // As an expression over the type enum this when must be exhaustive, so a new type will not
        // compile until it has a branch here.
        return when (fullImageDataParams.type) {
            FullImageDataParams.Type.PUSH_FRAME -> fullImageDataParams.asPushFrameFullImageData()
            FullImageDataParams.Type.HQ_PHOTO -> fullImageDataParams.asHqPhotoFullImageData()
            FullImageDataParams.Type.PLAY_VIDEO -> fullImageDataParams.asPlayVideoFullImageData()
        }
    }

    fun createPixelFormat(pixelFormatType: PixelFormatType): PixelFormat {
        return pixelFormatType.getPixelFormat()
    }

    fun createBunubaTouch(touchParams: TouchParams): Touch {
        return touchParams.asFenriroTouch()
    }

    /**
     * Maps each of the four angles to the native value of the same name. Any other value throws
     * NoWhenBranchMatchedException.
     */
    private fun FullImageDataParams.getFenriroCameraOrientation(): CameraOrientation {
        return when (cameraOrientation) {
            com.fenriro.sdk.core.params.CameraOrientation.DEG_0 -> CameraOrientation.DEG_0
            com.fenriro.sdk.core.params.CameraOrientation.DEG_90 -> CameraOrientation.DEG_90
            com.fenriro.sdk.core.params.CameraOrientation.DEG_180 -> CameraOrientation.DEG_180
            com.fenriro.sdk.core.params.CameraOrientation.DEG_270 -> CameraOrientation.DEG_270
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Maps the five listed formats by name. Any other value throws NoWhenBranchMatchedException.
     */
    private fun PixelFormatType.getPixelFormat(): PixelFormat {
        return when (this) {
            PixelFormatType.RGB -> PixelFormat.RGB
            PixelFormatType.RGBA -> PixelFormat.RGBA
            PixelFormatType.BGR -> PixelFormat.BGR
            PixelFormatType.BGRA -> PixelFormat.BGRA
            PixelFormatType.ARGB -> PixelFormat.ARGB
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Both branches take the size from width and height, and use rowStride0 for the first plane.
     * The three-plane branch also passes the row and pixel strides of planes 1 and 2.
     */
    private fun FullImageDataParams.asPushFrameFullImageData(): FullImageData {
        // Pixel format 1 is passed as a single plane, any other as three planes
        return if (pixelFormat == 1) {
            FullImageData(
                plane0,
                Size(width, height),
                rowStride0,
                FullImageData.Orientation(
                    getFenriroCameraOrientation(),
                    isRequireMirroring,
                    faceOrientation
                )
            )
        } else {
            FullImageData(
                Size(width, height),
                plane0,
                plane1,
                plane2,
                rowStride0,
                rowStride1,
                rowStride2,
                pixelStride0,
                pixelStride1,
                pixelStride2,
                FullImageData.Orientation(
                    getFenriroCameraOrientation(),
                    isRequireMirroring,
                    faceOrientation
                )
            )
        }
    }

    /**
     * Builds the data from image alone, with no size or strides. It keeps the params'
     * faceOrientation.
     */
    private fun FullImageDataParams.asHqPhotoFullImageData(): FullImageData {
        return FullImageData(
            image,
            FullImageData.Orientation(
                getFenriroCameraOrientation(),
                isRequireMirroring,
                faceOrientation
            )
        )
    }

    /**
     * The row stride is width * 4: for example, a width of 720 gives 2880. Face orientation is
     * fixed at 0, so the params' faceOrientation is not used.
     */
    private fun FullImageDataParams.asPlayVideoFullImageData(): FullImageData {
        return FullImageData(
            plane0,
            Size(width, height),
            width * 4,
            FullImageData.Orientation(getFenriroCameraOrientation(), isRequireMirroring, 0)
        )
    }

    /**
     * Throws IllegalStateException when EffectPlayer.create returns null.
     */
    fun createCameraEffectPlayer(previewSize: Size, maxFaces: Int): EditorEffectPlayer {
        val effectPlayer = EffectPlayer.create(
            EffectPlayerConfiguration.create(previewSize.width, previewSize.height)
        ) ?: throw IllegalStateException("Instance must be initialized!")

        effectPlayer.apply {
            setMaxFaces(maxFaces)
            // The camera player always gets this mode, whatever consistency mode the caller might
            // prefer.
            setRenderConsistencyMode(ConsistencyMode.SYNCHRONOUS_WHEN_EFFECT_LOADED)
        }

        return FenriroEffectPlayer(effectPlayer, EffectConfigParser())
    }

    /**
     * Throws IllegalStateException when creation fails. Unlike the camera player, it sets neither
     * max faces nor a consistency mode.
     */
    fun createOfflineVideoEffectPlayer(previewSize: Size, @Suppress("UNUSED_PARAMETER") maxFaces: Int): EditorEffectPlayer {
        val effectPlayer = EffectPlayer.create(
            EffectPlayerConfiguration.create(previewSize.width, previewSize.height)
        ) ?: throw IllegalStateException("EffectPlayer for offline video must be initialized!")

        return FenriroEffectPlayer(effectPlayer, EffectConfigParser())
    }

    fun createConsistencyMode(consistencyMode: com.fenriro.sdk.core.params.ConsistencyMode) : ConsistencyMode {
        return when (consistencyMode) {
            com.fenriro.sdk.core.params.ConsistencyMode.SYNCHRONOUS -> ConsistencyMode.SYNCHRONOUS
            com.fenriro.sdk.core.params.ConsistencyMode.ASYNCHRONOUS_CONSISTENT -> ConsistencyMode.ASYNCHRONOUS_CONSISTENT
            com.fenriro.sdk.core.params.ConsistencyMode.ASYNCHRONOUS_INCONSISTENT -> ConsistencyMode.ASYNCHRONOUS_INCONSISTENT
            // The only conversion whose target has a different name from its source.
            com.fenriro.sdk.core.params.ConsistencyMode.DEFAULT_SYNCHRONOUS_WHEN_TRACKING -> ConsistencyMode.SYNCHRONOUS_WHEN_EFFECT_LOADED
            else -> throw NoWhenBranchMatchedException()
        }
    }

    private fun createEffectResourceManager(
        context: Context,
        extractExternalResources: Boolean
    ): EffectPlayerResourceManager {
        return EffectPlayerResourceManager(
            context.assets,
            context.filesDir,
            extractExternalResources
        )
    }

    /**
     * Converts Rect edges to an origin plus size: Rect(10, 20, 110, 70) becomes PixelRect(10, 20,
     * 100, 50).
     */
    fun createPixelRect(rect: Rect): PixelRect {
        return PixelRect(rect.left, rect.top, rect.width(), rect.height())
    }

    /**
     * Copies the coordinates and the touch id unchanged.
     */
    private fun TouchParams.asFenriroTouch(): Touch {
        return Touch(x, y, id)
    }
}
