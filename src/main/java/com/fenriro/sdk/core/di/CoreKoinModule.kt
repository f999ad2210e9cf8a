package com.fenriro.sdk.core.di

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.DefaultAudioTrackHolder
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DraftManagerImpl
import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.data.StorageProviderFactory
import com.fenriro.sdk.core.data.UriHelper
import com.fenriro.sdk.core.domain.ActionHandler
import com.fenriro.sdk.core.domain.ActionPerIntervalHandler
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.domain.MusicDataExtractorImpl
import com.fenriro.sdk.core.ext.getMimeTypeByContentResolver
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.core.render.TextRenderManager
import com.fenriro.sdk.core.render.text.TextStyles
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Bindings of the core types that other parts ask Koin for. Bindings of types declared in other
 * parts (veui, ve, camera, playback, arcloud, flow) live in their own modules.
 */
class CoreKoinModule {

    val module: Module = module {

        // Device rating and the working resolutions taken from it.
        single { HardwareClassProvider(androidContext()) }

        single { MediaResolutionProvider(get()) }

        single { MediaSizeResolver() }

        // The editor works in 9:16 unless a session sets its own aspect (the default of
        // MediaSizeResolver too).
        single<AspectRatioProvider> { AspectRatioProvider { AspectRatio(DEFAULT_ASPECT) } }

        // One draft manager; asked for as DraftManager and as StorageProviderFactory.
        single<DraftManager> { DraftManagerImpl(androidContext()) } bind StorageProviderFactory::class

        single<MusicDataExtractor> { MusicDataExtractorImpl(androidContext()) }

        // Holds the track chosen in the audio browser for the editor session, so it is shared.
        single<AudioTrackHolder> { DefaultAudioTrackHolder() }

        // A factory: each view model starts and stops listening on its own instance, and one
        // stopping must not silence another.
        factory { ConnectionManager(androidContext()) }

        single { TextStyles() }

        // Shared: CaptionsViewModel inits and releases it, TextHelper renders with it.
        single { TextRenderManager(androidContext().assets) }

        single { UriHelper() }

        single { MediaFileNameHelper() }

        // A factory: the interval is kept per screen, so a tap on one screen does not drop a tap
        // on another.
        factory<ActionHandler> { ActionPerIntervalHandler() }

        // Gallery validators, named as the gallery asks for them: each accepts the media of its
        // kind by MIME type.
        single<MediaDataGalleryValidator>(named(VIDEO_DATA_VALIDATOR)) {
            MimeTypeGalleryValidator(androidContext(), SupportedMediaResourceType.VIDEO)
        }

        single<MediaDataGalleryValidator>(named(IMAGE_DATA_VALIDATOR)) {
            MimeTypeGalleryValidator(androidContext(), SupportedMediaResourceType.PICTURE)
        }

        single {
            MediaDataGalleryValidationWrapper(
                androidContext(),
                get(named(VIDEO_DATA_VALIDATOR)),
                get(named(IMAGE_DATA_VALIDATOR))
            )
        }
    }

    /**
     * VALID_FILE for a uri whose MIME type is one of [type]'s, UNSUPPORTED_FORMAT otherwise.
     */
    private class MimeTypeGalleryValidator(
        private val context: Context,
        private val type: SupportedMediaResourceType
    ) : MediaDataGalleryValidator {
        override fun getValidationResult(uri: Uri): MediaValidationResultType {
            val mime = uri.getMimeTypeByContentResolver(context)
            return if (mime != null && SupportedMediaResourceType.findTypeByMimeType(mime) == type) {
                MediaValidationResultType.VALID_FILE
            } else {
                MediaValidationResultType.UNSUPPORTED_FORMAT
            }
        }
    }

    private companion object {
        const val DEFAULT_ASPECT = 9.0 / 16.0
        const val VIDEO_DATA_VALIDATOR = "videoDataValidator"
        const val IMAGE_DATA_VALIDATOR = "imageDataValidator"
    }
}
