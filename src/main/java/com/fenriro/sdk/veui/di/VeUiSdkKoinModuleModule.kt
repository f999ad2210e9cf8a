package com.fenriro.sdk.veui.di

import android.app.Application
import android.os.Bundle
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.EditorMediaContentLoader
import com.fenriro.sdk.core.data.LastMediaResourceProvider
import com.fenriro.sdk.core.data.MediaContentChangeListener
import com.fenriro.sdk.core.data.MusicPlaybackParams
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.ViewProvider
import com.fenriro.sdk.core.data.autocut.FeatureDurationConfigProvider
import com.fenriro.sdk.core.data.session.SessionParamsProvider
import com.fenriro.sdk.core.data.session.SessionSerializer
import com.fenriro.sdk.core.domain.DraftConfig
import com.fenriro.sdk.core.domain.ImageConverter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.media.gallery.SimpleMediaDataProvider
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.ui.widget.blur.IBlur
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.processing.Equalizer
import com.fenriro.sdk.ve.processing.FFmpegAudioProcessor
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.InterestLoader
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.VoiceRecorder
import com.fenriro.sdk.veui.data.captions.CaptionsApiService
import com.fenriro.sdk.veui.data.captions.CaptionsLoader
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.data.session.SessionFileRepository
import com.fenriro.sdk.veui.data.stickers.GifPickerConfigurations
import com.fenriro.sdk.veui.data.stickers.GiphyApiService
import com.fenriro.sdk.veui.data.stickers.StickerKeyProvider
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.ColorGenerator
import com.fenriro.sdk.veui.domain.CoverProvider
import com.fenriro.sdk.veui.domain.DraftNameGenerator
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsManager
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.RepeatedAudioMaker
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import com.fenriro.sdk.veui.ui.InteractionOnVideoAppearanceParamsProvider
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import com.fenriro.sdk.veui.ui.TextOnVideoTypefaceProvider
import com.fenriro.sdk.veui.ui.autocut.AutoCutViewModel
import com.fenriro.sdk.veui.ui.cover.CoverImageViewModel
import com.fenriro.sdk.veui.ui.drafts.DraftsViewModel
import com.fenriro.sdk.veui.ui.editing.CaptionsViewModel
import com.fenriro.sdk.veui.ui.editing.ExportHelper
import com.fenriro.sdk.veui.ui.editing.TextHelper
import com.fenriro.sdk.veui.ui.editing.ThumbsHelper
import com.fenriro.sdk.veui.ui.editing.TimelineManager
import com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper
import com.fenriro.sdk.veui.ui.editing.VoiceRecorderHelper
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2ViewModel
import com.fenriro.sdk.veui.ui.editor.v2.VideoPreviewV2ViewModel
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoViewModel
import com.fenriro.sdk.veui.ui.loading.LoadingDialogProvider
import com.fenriro.sdk.veui.ui.sharing.SharingActionHandler
import com.fenriro.sdk.veui.ui.sharing.VideoSharingViewModel
import com.fenriro.sdk.veui.ui.sticker.EditorStickersViewModel
import com.fenriro.sdk.veui.ui.trimmer.TrimmerActionsProvider
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel
import java.util.Comparator
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Holds the Koin bindings for the video editor UI. Singles are created once per Koin container on
 * first use; factories create a new instance on each injection.
 */
class VeUiSdkKoinModule {

    val module = module {
        // Each request builds a new dialog for the context it is given.
        single<LoadingDialogProvider> {
            LoadingDialogProvider {
                androidx.appcompat.app.AlertDialog.Builder(it)
                    .setView(R.layout.dialog_loading)
                    .create()
            }
        }

        // Parameters passed to get() arrive as model, and each request builds a new loader.
        factory<ImageLoader> { model ->
            UniversalImageLoader(
                context = get(),
                model = model
            )
        }

        // 200 ms.
        single<Long>(named("taskDelayMs")) {
            200L
        }

        // 5000 ms, i.e. 5 seconds.
        single<Long>(named("slideShowSourceVideoDurationMs")) {
            5000L
        }

        single {
            EditorConfig()
        }

        factory<AudioPlayer> { AudioPlayerImpl(androidContext()) }

        // The cast throws ClassCastException if the Koin android context is not the Application.
        single<EditorSessionHelper> {
            EditorSessionHelperImpl(
                application = androidContext() as Application,
                provider = get()
            )
        }

        // The session params provider is a separate single, constructed from whatever dependency
        // get() resolves here.
        single<SessionParamsProvider> { EditorSessionHelperImpl.SessionProvider(get()) }

        // Each of these loader bindings constructs its own EditorMediaContentLoaderImpl, so the
        // interfaces are not backed by one shared object.
        single<EditorMediaContentLoader> {
            EditorMediaContentLoaderImpl()
        }

        single<MediaContentChangeListener> {
            MediaContentChangeListenerImpl()
        }

        single<LastMediaResourceProvider> {
            EditorMediaContentLoaderImpl()
        }

        single<SimpleMediaDataProvider> {
            EditorMediaContentLoaderImpl()
        }

        // This builds a fresh EditorConfig on every injection, separate from the single
        // EditorConfig bound above.
        factory<FeatureDurationConfigProvider> {
            EditorConfig()
        }

        single<Long>(named("minVideoSourceDuration")) {
            1000L //1 sec
        }

        single<ContentFeatureProvider>(named("musicTrackProvider")) {
            EditorMediaContentLoaderImpl()
        }

        // Recommended sounds are reported as disabled.
        single<ContentFeatureProvider>(named("recommendedSoundsMusicTrackProvider")) {
            object : ContentFeatureProvider {
                override fun isEnabled(): Boolean {
                    return false
                }
            }
        }

        // Always reported as enabled.
        single<ContentFeatureProvider>(named("mediaDataProvider")) {
            object : ContentFeatureProvider {
                override fun isEnabled(): Boolean {
                    return true
                }
            }
        }

        // Always reported as enabled.
        single<ContentFeatureProvider>(named("openFromGalleryMediaDataProvider")) {
            object : ContentFeatureProvider {
                override fun isEnabled(): Boolean {
                    return true
                }
            }
        }

        single<String>(named("giphyRating")) {
            ""
        }

        single<StickerLoader> {
            EditorMediaContentLoaderImpl()
        }

        single<InterestLoader> {
            EditorMediaContentLoaderImpl()
        }

        factory<InternalSdkAnalytics.InternalAnalyticsReporter> {
            EditorSdkAnalyticsReporter()
        }

        // Returns null for every request.
        single<TextOnVideoTypefaceProvider> {
            TextOnVideoTypefaceProvider { null }
        }

        // Returns an empty color list.
        single<TextOnVideoColorProvider> {
            TextOnVideoColorProvider { emptyList() }
        }

        single<InteractionOnVideoAppearanceParamsProvider> {
            InteractionOnVideoAppearanceParamsProvider { DEFAULT_INTERACTION_ON_VIDEO_APPEARANCE_PARAMS }
        }

        single<ColorGenerator> {
            RandomColorGenerator()
        }

        single<EditorEffects> {
            EditorEffectsImpl()
        }

        single<VibrationManager> {
            VibrationManagerImpl()
        }

        factory<ImageConverter> {
            ImageConverterImpl()
        }

        factory<IBlur> {
            NativeBlur()
        }

        single<SessionSerializer> {
            Session.Serializer()
        }

        single<ConfirmationDialogProvider> {
            AlertConfirmationDialogProvider()
        }

        // Koin passes definition parameters as `it`, and inside `apply` it still refers to them.
        // The slider limits are set only when enableSlider is true and the "maxVideoDuration"
        // constant is non-null. The highlight then covers the whole slider: with 60000 ms the
        // slider max is 60000 and the highlight spans 0 to 60000. The same flag also drives
        // showSlider, slider jump and duration roll.
        single<MusicPlaybackParams> {
            MusicPlaybackParams.Builder().apply {
                //Enable track option
                val enableSlider = true

                it.takeIf { enableSlider }
                    ?.let { getConstant<Long>("maxVideoDuration") }
                    ?.let { durationMs ->
                        //Set custom max duration for music container, where duration milliseconds
                        setSliderMaxDurationMs(durationMs)
                        //Set start position of highlighted slider area on music timeline.
                        //It will be highlighted in a different color on UI timeline.
                        setSliderHighlightStartMs(0L)
                        //Set end position of highlighted slider area on music timeline.
                        //It will be highlighted in a different color on UI timeline.
                        setSliderHighlightEndMs(durationMs)
                    }
                showVolume(true)
                showDuration(true)

                showSlider(enableSlider)
                enableSliderJump(enableSlider)
                enableDurationRoll(enableSlider)
            }.build()
        }

        // toComponents gives total minutes, not minutes within an hour, so 75 minutes prints
        // "75:00". Sub-second parts are dropped, not rounded: 65500 ms gives "01:05".
        single<DurationFormatter>(named("galleryDurationFormatter")) {
            DurationFormatter { durationMs ->
                // MM:SS
                durationMs
                    .toComponents { minutes, seconds, _ ->
                        val min = minutes.toInt()
                        val sec = seconds.toInt()
                        "${min.toString().padStart(2, '0')}:${
                            sec.toString().padStart(2, '0')
                        }"
                    }
            }
        }

        // Nanoseconds divided by 1000000 gives the millisecond part, padded to three digits. For
        // example, 65500 ms gives "01:05:500" and 65007 ms gives "01:05:007".
        single<DurationFormatter>(named("draftDurationFormatter")) {
            DurationFormatter { durationMs ->
                // MM:SS:mmm
                durationMs
                    .toComponents { minutes, seconds, nanoseconds ->
                        val min = minutes.toInt()
                        val sec = seconds.toInt()
                        val msec = nanoseconds / 1000000
                        "${min.toString().padStart(2, '0')}:${
                            sec.toString().padStart(2, '0')
                        }:${msec.toString().padStart(3, '0')}"
                    }
            }
        }

        // Every path is accepted as valid.
        single<TrackDataValidator> {
            object : TrackDataValidator {
                override fun validate(path: String): Boolean {
                    return true
                }
            }
        }

        // This comparator treats every pair as equal, so a stable sort keeps the input order.
        factory<Comparator<*>> { Comparator<Any> { _, _ -> 0 } }

        /**
         * Provides [com.fenriro.sdk.ve.processing.Equalizer] instance.
         */
        factory<Equalizer> { Equalizer.builder() }

        // The view lookup runs each time the provider is invoked, not when Koin resolves this
        // definition.
        factory<ViewProvider>(named("thumbAnimationView")) {
            return@factory ViewProvider {
                requireActivity().findViewById(R.id.videoPlayerView)
            }
        }

        // Define DraftConfig instance used by :ve_ui for actions on drafts.
        factory<DraftConfig> {
            EditorDraftConfig(androidContext())
        }

        // A factory returning a constant, so every injection yields fit-center scaling.
        factory<PlayerScaleType>(named("editorVideoScaleType")) { PlayerScaleType.SCALE_TYPE_FIT_CENTER }

        single<RepeatedAudioMaker> { RepeatedAudioMakerImpl(androidContext()) }

        single<PopUpDialogProvider>(named("editorBackDialog")) {
            AlertPopUpDialogProvider(
                directionHorizontal = true,
                iconBack = com.fenriro.sdk.veui.R.drawable.ic_fenriro_close_editor,
                iconBackSize = 48.dp,
                title = com.fenriro.sdk.veui.R.string.bnb_ve_editor_back_dialog_title
            )
        }

        single<CoverProvider> { CoverProviderImpl(androidContext()) }

        single<EffectsRepository> { EffectsRepositoryImpl() }

        // Because this is a single, the voice folder is created once, when the recorder is first
        // resolved.
        single<VoiceRecorder> {
            VoiceRecorder.builder(androidContext())
                .build()
                .apply { createVoiceFolder() }
        }

        single<PopUpDialogProvider>(named("draftOptionsDialog")) {
            AlertPopUpDialogProvider(
                icon = com.fenriro.sdk.veui.R.drawable.ic_bnb_ve_draft_options,
                dividerHeight = 1.dp
            )
        }

        factory<DraftNameGenerator> { DraftNamerGeneratorImpl(androidContext()) }
        single<GiphyApiService> { GiphyApiServiceImpl(androidContext()) }
        single<ExportParamsHolder> { ExportParamsProviderImpl() }
        single<StickerKeyProvider> { StickerKeyProviderImpl() }
        single<GifPickerConfigurations> { GifPickerConfigurationsImpl() }
        // Both session providers call Injector on every invocation, so callers get the session
        // current at call time rather than one captured at creation.
        single<EditorSessionProvider> { EditorSessionProvider { Injector.getEditorSession() } }
        single<VideoTrimmerSessionProvider> { VideoTrimmerSessionProvider { Injector.getVideoTrimmerSession() } }
        single<ThumbCollectorsCache> { ThumbCollectorsCacheImpl() }
        single<ThumbAspectProvider> {
            ThumbAspectProviderImpl()
        }
        single<TrimmerActionsProvider> {
            TrimmerActionsProviderImpl(
                context = androidContext(),
                playerStateHelper = get(),
                tracking = get()
            )
        }
        single<SharingActionHandler> {
            // Sharing actions are ignored.
            SharingActionHandler { }
        }
        // A new TempFolderProviderImpl is created per view model rather than injected.
        factory<VideoTrimmerViewModel> {
            VideoTrimmerViewModel(
                navigationArgs = getConstant(),
                trimmerSessionProvider = get(),
                trimmerActionsProvider = get(),
                videoThumbCollector = get(),
                videoPreviewFramePlayer = get(),
                tracking = get(),
                fileValidator = get(),
                tempFolderProvider = TempFolderProviderImpl(androidContext()),
                configuration = get()
            )
        }
        // The explicit type argument pins featureProvider to the PlaybackPlugin binding. The named
        // qualifier selects the view provider registered for thumbAnimationView.
        factory<EditorViewModel> {
            EditorViewModel(
                config = get(),
                repeatedAudioMaker = get(),
                tempFolderProvider = TempFolderProviderImpl(androidContext()),
                filesHelper = get(),
                sessionHelper = get(),
                sessionProvider = get(),
                featureProvider = get<PlaybackPlugin>(),
                playerStateHelper = get(),
                textOnVideoTypefaceProvider = get(),
                textOnVideoColorProvider = get(),
                timelineProvider = get(),
                musicTrackDataValidator = get(),
                repository = get(),
                voiceRecorder = get(),
                tracking = get(),
                exportHelper =  get(),
                timelineManager = get(),
                effectsManager = get(),
                thumbsHelper = get(),
                captionsLoader = get(),
                fileValidator = get(),
                thumbAnimationView = get(named("thumbAnimationView"))

            )
        }
        factory<CoverImageViewModel> {
            CoverImageViewModel(
                editorSessionHelper = get(),
                playerStateHelper = get()
            )
        }
        // Several ContentFeatureProvider bindings exist, so the qualifier is needed to pick the
        // "mediaDataProvider" one.
        factory<EditorStickersViewModel> {
            EditorStickersViewModel(
                giphyApiService = get(),
                stickerProvider = get(),
                dispatchers = get(),
                gifPickerConfigurations = get(),
                mediaDataProvider = get(named("mediaDataProvider"))
            )
        }
        factory<InteractionOnVideoViewModel> {
            InteractionOnVideoViewModel(
                editorSessionHelper = get(),
                colorProvider = get(),
                paramsProvider = get(),
                colorGenerator = get(),
                editorConfig = get(),
                tracking = get(),
                playerStateHelper = get(),
                mapAttributesUseCase = get(),
                effectsManager = get(),
                voiceRecorderHelper = get(),
                repository = get()
            )
        }
        factory<DraftsViewModel> {
            DraftsViewModel(
                config = get(),
                draftConfig = get()
            )
        }
        factory<VideoSharingViewModel> {
            VideoSharingViewModel(
                shareHandler = get(),
                videoPlayerPlugin = get(),
                videoPreviewFramePlayer = get(),
                saveVideoStateHandle = get(),
                sharingItemsLoader = get(),
                dispatchers = get(),
                tracking = get(),
                shareMetadataProvider = get()
            )
        }
        factory<AutoCutViewModel> {
            AutoCutViewModel(
                timelineManager = get(),
                effectsManager = get(),
                repeatedAudioMaker = get(),
                playerStateHelper = get(),
                effectsRepository = get(),
                editorConfig = get(),
                autoCutMusicHelper = get(),
                videoThumbCollector = get(),
                featureDurationConfigProvider = get()
            )
        }
        single<CaptionsApiService> {
            CaptionsApiServiceImpl(
                context = androidContext(),
                okHttpClient = get()
            )
        }
        single<CaptionsLoader> {
            CaptionsLoaderImpl(
                apiService = get()
            )
        }

        // The equalizer lambda builds a new Equalizer each time the processor invokes it. This
        // does not go through the Equalizer factory binding.
        single<FFmpegAudioProcessor> {
            FFmpegAudioProcessor.newBuilder(androidContext())
                .setEqualizer({ Equalizer.builder() })
                .build()
        }

        // The constant is read on every call, not once at creation.
        single<AdvancedAudioVolumeParamsProvider> {
            AdvancedAudioVolumeParamsProvider {
                getConstant<AdvancedVolumeControlMode>("advancedVolumeControlMode")
            }
        }

        single<AutoCutMusicHelper> {
            AutoCutMusicHelperImpl(
                effectsRepository = get(),
                effectsManager = get(),
                autoCutRepository = get(),
                featureDurationConfigProvider = get()
            )
        }

        // Config lookup falls through three sources: a registered EditorConfig (getOrNull yields
        // null when none is bound), then the Koin property, then a default EditorConfig. Because
        // this is a factory, every injection rebuilds the bundle from the current config.
        factory<Bundle>(named("audioBrowserExtraBundle")) {
            val editorConfig = getOrNull<EditorConfig>()
                ?: getKoin().getProperty("default_editor_config_for_audio_browser")
                ?: EditorConfig()

            // tabsConfig may be null, so both tab and page names can be null. enableTabs is still
            // copied from the config.
            val tabsConfig = editorConfig.tabsConfig
            val audioBrowserTabName = tabsConfig?.audioBrowserTabName
            val audioBrowserPageName = tabsConfig?.audioBrowserPageName

            val audioBrowserConfigTabsDto = AudioBrowserExtraConfigTabsDto().apply {
                tabName = audioBrowserTabName
                pageName = audioBrowserPageName
                enableTabs = editorConfig.tabsEnabled
            }

            // If conversion yields null, the shared Bundle.EMPTY is returned instead of a new
            // bundle.
            AudioBrowserExtraConfigDto().apply {
                configTabs = audioBrowserConfigTabsDto
            }.data.toBundle() ?: Bundle.EMPTY
        }

        factory<VideoEditorV2ViewModel> {
            VideoEditorV2ViewModel(
                config = get(),
                featureProvider = get(),
                navigationArgs = getConstant(),
                tracking = get()
            )
        }
        factory<CaptionsViewModel> {
            CaptionsViewModel(
                captionsLoader = get()
            )
        }
        // The bundle comes from the audioBrowserExtraBundle factory, so each view model gets its
        // own freshly built copy.
        factory<VideoPreviewV2ViewModel> {
            VideoPreviewV2ViewModel(
                videoPlayerPlugin = get(),
                videoPreviewFramePlayer = get(),
                timelineFrameExtractor = get(),
                filesHelper = get(),
                voiceRecorder = get(),
                repeatedAudioMaker = get(),
                audioEnd = get(named("audioBrowserExtraBundle")),
                effectsRepository = get(),
                repository = get(),
                fileValidator = get(),
                textOnVideoTypefaceProvider = get(),
                textOnVideoColorProvider = get(),
                config = get(),
                tempFolderProvider = TempFolderProviderImpl(androidContext())
            )
        }
        /** ToolingParts */
        single<TextHelper> {
            TextHelper(
                repository = get(),
                playerStateHelper = get(),
                sessionHelper = get(),
                sessionProvider = get(),
                typefaceProvider = get(),
                textColorProvider = get(),
                tracking = get(),
                timelineManager = get(),
                effectsManager = get(),
                thumbsHelper = get()
            )
        }
        single<VoiceRecorderHelper> {
            VoiceRecorderHelper(
                voiceRecorder = get(),
                timelineManager = get(),
                effectsManager = get(),
                repeatedAudioMaker = get(),
                playbackState = get(),
                config = get()
            )
        }
        single<VideoPlayerStateHelper> {
            VideoPlayerStateHelper(
                playbackPlugin = get()
            )
        }
        factory<ExportHelper> {
            ExportHelper(
                context = androidContext(),
                config = get(),
                filesHelper = get(),
                sessionHelper = get(),
                sessionProvider = get(),
                repeatedAudioMaker = get(),
                effectsManager = get()
            )
        }
        // TimelineManager and EffectsManager are singles. The EffectsManager holds the same
        // TimelineManager that view models and helpers receive.
        single<TimelineManager> {
            TimelineManager(
                videoPreviewFramePlayer = get(),
                timelineFrameExtractor = get(),
                videoThumbCollector = get(),
                playbackState = get(),
                inputParams = get(),
                voiceRecorder = get()
            )
        }
        single<EffectsManager> {
            EffectsManager(
                timelineManager = get(),
                eventsRepository = get(),
                playbackState = get(),
                timelineProvider = get(),
                config = get(),
                videoPreviewFramePlayer = get(),
                context = androidContext()
            )
        }
        factory<ThumbsHelper> {
            ThumbsHelper(
                context = androidContext(),
                videoThumbCollector = get(),
                timelineManager = get(),
                playbackState = get(),
                sessionHelper = get(),
                sessionProvider = get()
            )
        }
        single<TimelineViewProvider>(named("videoEditingEffectTimelineViewProvider")) { VideoEditingEffectTimelineViewProvider() }
        single<SessionFileRepository> { SessionFileRepositoryImpl(context = androidContext(),
            ioDispatcher = get()
        ) }
    }
}
