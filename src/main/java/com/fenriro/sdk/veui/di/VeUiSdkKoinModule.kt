/*
 * Declares the Koin dependency graph for the video editor UI: its dialogs, loaders, formatters,
 * effect lists, session helpers and every screen's view model. Each `single` is created lazily on
 * its first resolution and then shared. Each `factory` builds a new object on every `get`. View
 * models are factories, but most of their collaborators are singles, so screens share session,
 * player-state, timeline and effects state while each screen gets its own view model. Several
 * bindings depend on definitions registered in other Koin modules, such as the media content
 * loader and the internet-availability interceptor, so those modules must be loaded alongside this
 * one.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.DefaultTrackDataValidator
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.EditorMediaContentLoader
import com.fenriro.sdk.core.data.LastMediaResourceProvider
import com.fenriro.sdk.core.data.MediaContentChangeListener
import com.fenriro.sdk.core.data.MusicPlaybackParams
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.autocut.FeatureDurationConfigProvider
import com.fenriro.sdk.core.data.session.Session
import com.fenriro.sdk.core.data.session.SessionParamsProvider
import com.fenriro.sdk.core.data.session.SessionSerializer
import com.fenriro.sdk.core.domain.DraftConfig
import com.fenriro.sdk.core.domain.ImageConverter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.media.gallery.SimpleMediaDataProvider
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.widget.blur.IBlur
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.processing.Equalizer
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.captions.CaptionsProcessor
import com.fenriro.sdk.veui.ui.editor.EditorBackDialogProvider
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.ExportParamsProviderImpl
import com.fenriro.sdk.veui.data.HttpStickerLoader
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.VoiceRecorder
import com.fenriro.sdk.veui.data.stickers.GifPickerConfigurations
import com.fenriro.sdk.veui.data.stickers.GiphyApiService
import com.fenriro.sdk.veui.data.stickers.StickerKeyProvider
import com.fenriro.sdk.veui.data.UniversalImageLoader
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.data.session.SessionFileRepository
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.AdvancedVolumeControlMode
import com.fenriro.sdk.veui.domain.ColorGenerator
import com.fenriro.sdk.veui.domain.CoverProvider
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsManager
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.RepeatedAudioMaker
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.VideoEditorEffectsRepository
import com.fenriro.sdk.veui.domain.WavRepeatedAudioMaker
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import com.fenriro.sdk.veui.ui.editing.ExportHelper
import com.fenriro.sdk.veui.ui.editing.ThumbsHelper
import com.fenriro.sdk.veui.ui.editing.TimelineManager
import com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper
import com.fenriro.sdk.veui.ui.ObjectEffectEditorViewModel
import com.fenriro.sdk.veui.ui.blur.BlurEffectEditorViewModel
import com.fenriro.sdk.veui.ui.sharing.VideoSharingViewModel
import com.fenriro.sdk.veui.ui.sticker.EditorStickersViewModel
import com.fenriro.sdk.veui.ui.cover.CoverImageViewModel
import com.fenriro.sdk.veui.ui.music.MusicEditorViewModel
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.ui.music.MusicEditorLauncher
import com.fenriro.sdk.veui.ui.music.MusicEffectTimelineViewProvider
import com.fenriro.sdk.ve.processing.FFmpegAudioProcessor
import com.fenriro.sdk.core.data.AnimationProvider
import com.fenriro.sdk.veui.ui.trimmer.TrimmerActionsProvider
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel
import java.util.Comparator
import java.util.Locale
import kotlin.time.Duration.Companion.milliseconds
import okhttp3.OkHttpClient
import okhttp3.Interceptor
import com.fenriro.sdk.veui.domain.DraftNameGenerator
import com.fenriro.sdk.veui.ui.drafts.DraftOptionsDialogProvider
import com.fenriro.sdk.veui.ui.drafts.DraftsViewModel
import com.fenriro.sdk.veui.data.HttpInterestLoader
import com.fenriro.sdk.veui.data.InterestLoader
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import com.fenriro.sdk.veui.ui.TextOnVideoTypefaceProvider
import com.fenriro.sdk.veui.data.captions.CaptionsApiService
import com.fenriro.sdk.veui.data.captions.CaptionsLoader
import com.fenriro.sdk.veui.ui.editor.v2.VideoPreviewV2ViewModel
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoViewModel
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.cameraui.ui.alert.CameraConfirmationDialogProvider
import com.fenriro.sdk.veui.ui.loading.LoadingDialogProvider
import com.fenriro.sdk.veui.R
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fenriro.sdk.audiobrowser.domain.AudioBrowserMusicProvider
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.captions.CaptionsUtils
import com.fenriro.sdk.veui.ui.editing.CaptionsViewModel
import com.fenriro.sdk.veui.domain.ThumbAspect
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface
import com.fenriro.sdk.veui.ui.editing.TextHelper
import com.fenriro.sdk.veui.ui.editing.VoiceRecorderHelper
import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2ViewModel
import com.fenriro.sdk.veui.ui.autocut.AutoCutViewModel
import com.fenriro.sdk.veui.ui.InteractionOnVideoAppearanceParamsProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Holds the editor's bindings as one Koin `Module`; each instance of this class builds its own
 * module value when it is constructed.
 */
class VeUiSdkKoinModule {

    /**
     * Building the module only records definitions. No object below is created until the module is
     * loaded and a type is first resolved.
     */
    val module = module {
        // A single provider whose lambda builds a new `AlertDialog` from the loading layout on
        // every call. The provider is shared, but the dialogs it returns are not.
        single<LoadingDialogProvider> {
            LoadingDialogProvider {
                // `it` is whatever context the caller passes to the provider;
                // `AlertDialog.Builder` needs a context that can show a dialog.
                androidx.appcompat.app.AlertDialog.Builder(it)
                    .setView(R.layout.dialog_loading)
                    .create()
            }
        }

        // A factory, so each `get<ImageLoader>` gets a new loader. The parameters given to `get`
        // arrive as the lambda argument and are handed on whole as `model`.
        factory<ImageLoader> { model ->
            UniversalImageLoader(
                context = get(),
                model = model
            )
        }

        // The delay that `InteractionOnVideoViewModel` receives by this qualifier: 200 ms.
        single<Long>(named("taskDelayMs")) {
            200L
        }

        single {
            // The one editor config instance. It is also handed out as
            // `FeatureDurationConfigProvider` and read by the music playback params, the trimmer
            // and the object effect editor.
            EditorConfig()
        }

        // A factory, so every consumer gets its own player built on the application context, and
        // no playback state is shared between them.
        factory<AudioPlayer> { AudioPlayerImpl(androidContext()) }

        single<EditorSessionHelper>(definition = EditorSessionHelperDefinition)

        // The session params provider is the session helper itself.
        single<SessionParamsProvider>(definition = SessionParamsProviderDefinition)

        // The gallery's loader (GalleryKoinModule), the one loader of the device's media, under
        // the types the editor asks for.
        single<MediaContentChangeListener> {
            // Each of these three bindings resolves the loader and casts it. If the bound loader
            // does not implement the target type, resolution throws `ClassCastException`. As
            // singles, each caches the cast result of its first resolution.
            get<EditorMediaContentLoader>() as MediaContentChangeListener
        }

        single<LastMediaResourceProvider> {
            get<EditorMediaContentLoader>() as LastMediaResourceProvider
        }

        single<SimpleMediaDataProvider> {
            get<EditorMediaContentLoader>() as SimpleMediaDataProvider
        }

        // The editor config bound above, under the type AutoCut asks for.
        factory<FeatureDurationConfigProvider> {
            // A factory only in name: it looks up the single `EditorConfig` each time, so every
            // resolution returns that same instance.
            get<EditorConfig>()
        }

        single<Long>(named("minVideoSourceDuration")) {
            // Sources shorter than this many milliseconds fall below the minimum that consumers of
            // this qualifier apply.
            1000L //1 sec
        }

        // A provider whose `isEnabled` always returns false, so any screen that checks it treats
        // recommended sounds as turned off.
        single<ContentFeatureProvider<Any?, Any?>>(named("recommendedSoundsMusicTrackProvider")) {
            object : ContentFeatureProvider<Any?, Any?> {
                override fun isEnabled(): Boolean {
                    return false
                }
            }
        }

        // The audio browser's V2 sheet picks the editor's music.
        single<ContentFeatureProvider<TrackData, Fragment>>(named("musicTrackProvider")) {
            AudioBrowserMusicProvider()
        }

        // The rating string the GIF service receives through its `rating` argument below.
        single<String>(named("giphyRating")) {
            ""
        }

        single<StickerLoader> {
            // The sticker loader gets its own `OkHttpClient`, with its own connection pool,
            // carrying the interceptor bound elsewhere under `internetAvailabilityInterceptor`.
            // Without that binding, resolving this loader fails.
            HttpStickerLoader(
                OkHttpClient.Builder()
                    .addInterceptor(get<Interceptor>(named("internetAvailabilityInterceptor")))
                    .build()
            )
        }

        // A new reporter is built each time the internal analytics asks for one.
        factory<InternalSdkAnalytics.InternalAnalyticsReporter> {
            EditorSdkAnalyticsReporter()
        }

        // Shared generator; one instance serves every caller.
        single<ColorGenerator> {
            RandomColorGenerator()
        }

        // The effects the editor offers: the licence's visual effects, the speed effects, the
        // equalizer effects and the transitions; AutoCut gets all of its own.
        single<EditorEffects> {
            // The application context, not an activity, so the effect lists built once here hold
            // no screen's lifetime.
            val context = androidContext()
            // Built once, on first resolution, so effects that become available later are not
            // picked up until the process restarts. AutoCut's two lists come from the take-all
            // helpers, while the other four come from the take-available helpers.
            EditorEffects(
                visual = VideoEffectsHelper.takeAvailableFxEffects(context),
                time = VideoEffectsHelper.takeAvailableSpeedEffects(context),
                equalizer = VideoEffectsHelper.takeAvailableEqualizerEffects(context),
                transitions = VideoEffectsHelper.takeAvailableTransitionEffects(context),
                autoCutVisual = VideoEffectsHelper.takeAllFxEffectsAutoCut(context),
                autoCutTransitions = VideoEffectsHelper.takeAllTransitionEffectsAutoCut(context)
            )
        }

        // A single AR effect handler whose one dependency is resolved by type.
        single { EditorAREffectHandler(get()) }

        // Shared vibration manager for all editor screens.
        single<VibrationManager> {
            VibrationManagerImpl()
        }

        // The editor's confirmation dialogs reuse the camera UI's provider.
        single<ConfirmationDialogProvider> {
            CameraConfirmationDialogProvider()
        }

        factory<ImageConverter> {
            // A new converter per resolution; its last three constructor arguments are resolved by
            // type from the graph.
            ImageConverter(androidContext(), get(), get(), get())
        }

        // A new blur instance per resolution, so blur state is never shared between users.
        factory<IBlur> {
            NativeBlur()
        }

        single<SessionSerializer> {
            // One serializer instance shared by all session saving and loading.
            Session.Serializer()
        }

        // The slider covers the longest video the editor accepts, highlighted as a whole. The same
        // flag also drives showSlider, slider jump and duration roll.
        single<MusicPlaybackParams> {
            //Enable track option
            val enableSlider = true
            // `takeIf` yields the config's maximum total video duration while the flag is true,
            // and null when it is false. For a maximum of 120000 ms the slider spans 120000 ms,
            // highlighted from 0 to 120000. With the flag false, all three slider values become
            // null.
            val durationMs = get<EditorConfig>().maxTotalVideoDurationMs.takeIf { enableSlider }
            // Built once from the config as it is at first resolution; later changes to
            // `maxTotalVideoDurationMs` are not reflected here.
            MusicPlaybackParams(
                //Set custom max duration for music container, where duration milliseconds
                sliderMaxDurationMs = durationMs,
                //Set start and end of the highlighted slider area on the music timeline.
                sliderHighlightStartMs = durationMs?.let { 0L },
                sliderHighlightEndMs = durationMs,
                showVolume = true,
                showDuration = true,
                showSlider = enableSlider,
                sliderJumpEnabled = enableSlider,
                durationRollEnabled = enableSlider
            )
        }

        single<DurationFormatter>(named("galleryDurationFormatter")) {
            object : DurationFormatter {
                /**
                 * Splits the duration into whole minutes and seconds, dropping the rest. For
                 * example, 75500 ms gives 1 and 15, shown as "01:15". Minutes are not wrapped into
                 * hours, so 3725000 ms gives "62:05". The locale is ignored.
                 */
                override fun format(durationMs: Long, locale: Locale): String =
                    // MM:SS
                    durationMs.milliseconds
                        .toComponents { minutes, seconds, _ ->
                            val min = minutes.toInt()
                            // `toComponents` gives seconds below 60, so padding to two digits
                            // always suffices for them.
                            val sec = seconds.toInt()
                            "${min.toString().padStart(2, '0')}:${
                                sec.toString().padStart(2, '0')
                            }"
                        }
            }
        }

        // The drafts list formatter. It differs from the gallery's only by the extra milliseconds
        // field.
        single<DurationFormatter>(named("draftDurationFormatter")) {
            object : DurationFormatter {
                override fun format(durationMs: Long, locale: Locale): String =
                    // MM:SS:mmm
                    durationMs.milliseconds
                        .toComponents { minutes, seconds, nanoseconds ->
                            val min = minutes.toInt()
                            val sec = seconds.toInt()
                            // Turns the nanosecond remainder into milliseconds: 75500 ms leaves
                            // 500000000 ns, so 500, and the result is "01:15:500".
                            val msec = nanoseconds / 1000000
                            "${min.toString().padStart(2, '0')}:${
                                sec.toString().padStart(2, '0')
                            }:${msec.toString().padStart(3, '0')}"
                        }
            }
        }

        // The V2 editor's timeline shows times as the gallery does (MM:SS).
        single<DurationFormatter>(named("editorV2DurationFormatter")) { get(named("galleryDurationFormatter")) }

        // Thumbnails take the aspect of the video.
        single<ThumbAspectProvider> {
            // Always returns `ByVideo`, whatever the caller asks.
            ThumbAspectProvider { ThumbAspect.ByVideo }
        }

        // A track is valid when the device can read and play it.
        single<TrackDataValidator> {
            // The validator holds the application context for its checks.
            DefaultTrackDataValidator(androidContext())
        }

        // Reports every pair as equal, so a stable sort using it leaves the order unchanged. It is
        // bound under a star-projected type, so only a request for exactly `Comparator<*>`
        // resolves it.
        factory<Comparator<*>> { Comparator<Any> { _, _ -> 0 } }

        /**
         * Provides [com.fenriro.sdk.ve.processing.Equalizer] instance.
         */
        factory<Equalizer> { Equalizer.builder() }

        // Define DraftConfig instance used by :ve_ui for actions on drafts.
        factory<DraftConfig> {
            // Every resolution yields the same `ENABLED_ASK_TO_SAVE` value.
            DraftConfig.ENABLED_ASK_TO_SAVE
        }

        // The editor player fits the whole video inside its view rather than cropping it.
        factory<PlayerScaleType>(named("editorVideoScaleType")) { PlayerScaleType.SCALE_TYPE_FIT_CENTER }

        // Shared audio maker built on the application context.
        single<RepeatedAudioMaker> { WavRepeatedAudioMaker(androidContext()) }

        // One repository holds the editor's effects for every screen that resolves it. Both
        // constructor arguments are resolved by type.
        single<EffectsRepository> { VideoEditorEffectsRepository(get(), get()) }

        // Registered only as `ExportParamsHolder`, so asking for `ExportParamsProviderImpl`
        // directly does not resolve.
        single<ExportParamsHolder> { ExportParamsProviderImpl() }
        // Session provider shared across screens; its two dependencies are resolved by type.
        single { EditorSessionProvider(get(), get()) }
        single { VideoTrimmerSessionProvider(get()) }
        // One thumbnail cache for the whole editor, so thumbnails collected on one screen stay
        // cached for the next.
        single<ThumbCollectorsCache> { ThumbCollectorsCacheImpl() }
        single<TrimmerActionsProvider> {
            TrimmerActionsProviderImpl()
        }
        // A factory, so each view model that takes an `ExportHelper` gets its own.
        factory<ExportHelper>(definition = ExportHelperDefinition)

        // A new trimmer view model per resolution, built on the application context. Its session
        // helper, config and effects are the shared singles above.
        factory<VideoTrimmerViewModel> {
            VideoTrimmerViewModel(
                context = androidContext(),
                editorConfig = get(),
                editorEffects = get(),
                aspectsProvider = get(),
                sessionHelper = get()
            )
        }

        // A new editor view model per resolution. Its session helper, session provider, player
        // state helper and validator are shared singles, while `exportHelper` and `thumbsHelper`
        // come from factories and are new for each view model.
        factory<EditorViewModel> {
            EditorViewModel(
                config = get(),
                sessionHelper = get(),
                sessionProvider = get(),
                playerStateHelper = get(),
                musicTrackDataValidator = get(),
                repository = get(),
                exportHelper = get(),
                thumbsHelper = get()
            )
        }
        // Shares the session helper and player state with the editor, so a cover is chosen on the
        // editor's current session.
        factory<CoverImageViewModel> {
            CoverImageViewModel(
                editorSessionHelper = get(),
                playerStateHelper = get()
            )
        }

        // The processor builds a new Equalizer for each run, not through the Equalizer binding.
        single<FFmpegAudioProcessor>(definition = FFmpegAudioProcessorDefinition)

        // The music editor, shared by its fragment and sheets; its launcher for the flow's host.
        factory<MusicEditorViewModel> {
            // Both formatters resolve to the one gallery MM:SS instance, so trimmer and timeline
            // show times the same way.
            MusicEditorViewModel(
                context = androidContext(),
                effectsRepository = get(),
                playerStateHelper = get(),
                voiceRecorder = get(),
                audioProcessor = get(),
                musicDataExtractor = get(),
                thumbsHelper = get(),
                volumeParamsProvider = get(),
                trackDataValidator = get(),
                trimmerDurationFormatter = get(named("galleryDurationFormatter")),
                timelineDurationFormatter = get(named("galleryDurationFormatter"))
            )
        }
        // One launcher shared by every host that opens the music editor.
        single<MusicEditorLauncher> { MusicEditorLauncher() }
        // A timeline view provider for music effects, under its own qualifier, separate from the
        // video and object ones.
        single<TimelineViewProvider>(named("musicEffectTimelineViewProvider")) { MusicEffectTimelineViewProvider() }
        // The record button's timer takes no settings of its own.
        single<AnimationProvider>(named("voiceRecordTimerAnimationProvider")) { object : AnimationProvider {} }

        // The dialog shown when leaving the editor, bound by qualifier because
        // `draftOptionsDialog` shares its type.
        single<PopUpDialogProvider>(named("editorBackDialog")) { EditorBackDialogProvider() }

        // One captions processor shared by all callers.
        single { CaptionsProcessor() }

        // The mode is read on every call, not once at creation.
        single<() -> AdvancedVolumeControlMode> {
            { getKoin().getProperty("advancedVolumeControlMode", AdvancedVolumeControlMode.SIMPLE) }
        }
        // Shared volume params provider, built by a definition declared elsewhere.
        single<AdvancedAudioVolumeParamsProvider>(definition = AdvancedAudioVolumeParamsProviderDefinition)

        single<AutoCutMusicHelper>(definition = AutoCutMusicHelperDefinition)

        factory<VideoPreviewV2ViewModel>(definition = VideoPreviewV2ViewModelDefinition)
        // A new bundle for the audio browser's extras on every resolution, so callers may change
        // it without affecting others.
        factory<Bundle>(named("audioBrowserExtraBundle"), definition = ExtraEnableLocalBundleDefinition)

        // A new V2 editor view model per resolution.
        factory<VideoEditorV2ViewModel>(definition = VideoEditorV2ViewModelDefinition)
        // A new captions view model per resolution.
        factory<CaptionsViewModel>(definition = CaptionsViewModelDefinition)
        /** ToolingParts */
        single<TextHelper>(definition = TextHelperDefinition)
        // Shared voice recorder helper, so recording state survives moving between editor screens.
        single<VoiceRecorderHelper>(definition = VoiceRecorderHelperDefinition)

        // The single player state helper. The editor, cover, music, blur and object editors all
        // resolve this one instance.
        single<VideoPlayerStateHelper>(definition = VideoPlayerStateHelperDefinition)
        // Shared timeline manager; the blur and object effect editors receive the same one.
        single<TimelineManager>(definition = TimelineManagerDefinition)
        // Shared effects manager, so effects added on one editor screen are seen on the others.
        single<EffectsManager>(definition = EffectsManagerDefinition)
        // A factory, so each consumer gets its own thumbs helper.
        factory<ThumbsHelper>(definition = ThumbsHelperDefinition)
        // This line and the next use the same definition under two qualifiers, so Koin creates two
        // separate singletons that do not share state.
        single<TimelineViewProvider>(named("videoEditingEffectTimelineViewProvider"), definition = TimelineViewProviderDefinition)
        // The text, sticker and blur editors draw their effects on the timeline as the V2 editor does.
        single<TimelineViewProvider>(named("objectEffectTimelineViewProvider"), definition = TimelineViewProviderDefinition)
        // Shared repository for session files.
        single<SessionFileRepository>(definition = SessionFileRepositoryDefinition)

        // The drafts screen: the options menu of a draft, its name, and the list's view model.
        single<PopUpDialogProvider>(named("draftOptionsDialog")) { DraftOptionsDialogProvider() }
        // A new name generator per resolution, built on the application context.
        factory<DraftNameGenerator> { DraftNamerGeneratorImpl(androidContext()) }
        // A new drafts view model whose first argument is the draft options dialog, picked by
        // qualifier; the second is resolved by type.
        factory<DraftsViewModel> { DraftsViewModel(get(named("draftOptionsDialog")), get()) }

        // Interests on the video: suggestions from the interests service named by the setting
        // interestsUrl (none by default).
        single<InterestLoader> {
            // The `interestsUrl` property is read once, when the loader is first created, so
            // changes made to it later do not reach this singleton.
            HttpInterestLoader(
                OkHttpClient.Builder()
                    .addInterceptor(get<Interceptor>(named("internetAvailabilityInterceptor")))
                    .build(),
                getKoin().getProperty("interestsUrl", "")
            )
        }

        single<TextOnVideoTypefaceProvider> {
            // Always returns null as the typeface.
            TextOnVideoTypefaceProvider { null }
        }

        single<TextOnVideoColorProvider> {
            // Always returns an empty color list.
            TextOnVideoColorProvider { emptyList() }
        }
        // Receives the 200 ms `taskDelayMs` value; its first argument is resolved by type.
        factory<InteractionOnVideoViewModel> { InteractionOnVideoViewModel(get(), get(named("taskDelayMs"))) }
        single<InteractionOnVideoAppearanceParamsProvider> {
            // Returns the same constant appearance params on every call.
            InteractionOnVideoAppearanceParamsProvider { DEFAULT_INTERACTION_ON_VIDEO_APPEARANCE_PARAMS }
        }
        factory<VideoSharingViewModel> {
            // A new sharing view model per resolution; all eight dependencies come from bindings
            // declared elsewhere.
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
        // A new AutoCut view model per resolution.
        factory<AutoCutViewModel>(definition = AutoCutViewModelDefinition)

        // Captions: the service named by the setting captionsUrl, and its loader.
        single<CaptionsApiService>(definition = CaptionsApiServiceDefinition)
        // Shared captions loader, built by its own definition.
        single<CaptionsLoader>(definition = CaptionsLoaderDefinition)
        // One captions process for the app; both dependencies are resolved by type.
        single { CaptionsProcess(get(), get()) }
        single { CaptionsUtils() }
        // The GIF service: its own host unless the Koin string giphyApiUrl points elsewhere (the
        // stand-in in stubs/gif-server).
        single<String>(named("giphyApiUrl")) { "https://api.giphy.com/" }
        // The `giphyApiKey` property is read once, when the provider is first created; later
        // property changes do not reach it.
        single<StickerKeyProvider> { StickerKeyProviderImpl(getKoin().getProperty("giphyApiKey", "")) }
        single<GifPickerConfigurations> { GifPickerConfigurationsImpl() }
        // The GIF service's base URL, rating and key provider are all read when this singleton is
        // created. It gets its own `OkHttpClient` with the internet-availability interceptor.
        single<GiphyApiService> {
            GiphyApiServiceImpl(
                baseUrl = get(named("giphyApiUrl")),
                keyProvider = get(),
                rating = get(named("giphyRating")),
                client = OkHttpClient.Builder()
                    .addInterceptor(get<Interceptor>(named("internetAvailabilityInterceptor")))
                    .build()
            )
        }
        // A new stickers view model per resolution. GIF files go under the application's cache
        // directory.
        factory<EditorStickersViewModel> {
            EditorStickersViewModel(
                giphyApiService = get(),
                stickerLoader = get(),
                gifPickerConfigurations = get(),
                cacheDir = androidContext().cacheDir
            )
        }
        // Shares the effects manager, timeline manager and player state with the other editors.
        // Its timeline times use the gallery MM:SS formatter.
        factory<BlurEffectEditorViewModel> {
            BlurEffectEditorViewModel(
                effectsManager = get(),
                timelineManager = get(),
                playerStateHelper = get(),
                thumbsHelper = get(),
                timelineDurationFormatter = get(named("galleryDurationFormatter")),
                mediaResolutionProvider = get(),
                mediaSizeResolver = get()
            )
        }
        // Built like the blur editor but also given the editor config; times use the same MM:SS
        // formatter.
        factory<ObjectEffectEditorViewModel> {
            ObjectEffectEditorViewModel(
                effectsManager = get(),
                timelineManager = get(),
                playerStateHelper = get(),
                thumbsHelper = get(),
                editorConfig = get(),
                timelineDurationFormatter = get(named("galleryDurationFormatter")),
                mediaResolutionProvider = get(),
                mediaSizeResolver = get()
            )
        }
        // The cover screen comes before the export.
        single<CoverProvider> { CoverProvider.EXTENDED }
        // The recorder's voice folder is made once, when it is first resolved.
        single<VoiceRecorder> {
            // `apply` returns the built recorder itself, so the singleton holds it with its voice
            // folder already created. If that call throws, resolving `VoiceRecorder` fails.
            VoiceRecorder.builder(androidContext())
                .build()
                .apply { createVoiceFolder() }
        }
    }
}
