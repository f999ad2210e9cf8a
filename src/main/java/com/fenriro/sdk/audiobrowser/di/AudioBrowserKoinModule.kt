/*
 * Registers the audio browser's dependencies in Koin: the view models, the track loaders, the API
 * clients, the response mappers and the download managers. Each view model definition resolves its
 * collaborators from the container when a view model is created. Where several bindings share a
 * type, such as TrackLoader, Mapper or AutoCutTrackLoader, named qualifiers keep them apart, and
 * every consumer must use the same qualifier string. The API clients take their base URLs from
 * Koin properties and fall back to each client's built-in BASE_URL. AudioBrowserV2ViewModel picks
 * Feed.fm, on-device or Soundstripe sources from the runtime type of the music track provider.
 */
package com.fenriro.sdk.audiobrowser.di

import com.fenriro.sdk.audiobrowser.data.AudioBrowserConfigProvider
import com.fenriro.sdk.audiobrowser.data.MubertApiConfig
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.domain.ApiExceptionParser
import com.fenriro.sdk.audiobrowser.domain.AudioBrowserMusicProvider
import com.fenriro.sdk.audiobrowser.domain.GetPlayMusicMapper
import com.fenriro.sdk.audiobrowser.domain.Mapper
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader
import com.fenriro.sdk.audiobrowser.feedfm.AutoCutFenriroTrackLoader
import com.fenriro.sdk.audiobrowser.feedfm.FenriroMusicProvider
import com.fenriro.sdk.audiobrowser.feedfm.FeedFmApiService
import com.fenriro.sdk.audiobrowser.feedfm.FeedFmContentProvider
import com.fenriro.sdk.audiobrowser.feedfm.FeedFmDownloader
import com.fenriro.sdk.audiobrowser.feedfm.FeedFmManager
import com.fenriro.sdk.audiobrowser.feedfm.FeedFmRepository
import com.fenriro.sdk.audiobrowser.local.DeviceTrackLoader
import com.fenriro.sdk.audiobrowser.local.LocalAudioBrowserManager
import com.fenriro.sdk.audiobrowser.local.LocalAudioBrowserRepository
import com.fenriro.sdk.audiobrowser.local.LocalAudioDownloadManager
import com.fenriro.sdk.audiobrowser.mubert.GenerateTrackTask
import com.fenriro.sdk.audiobrowser.mubert.GetPlayMusicResponse
import com.fenriro.sdk.audiobrowser.mubert.MubertApiExceptionParser
import com.fenriro.sdk.audiobrowser.mubert.MubertApiService
import com.fenriro.sdk.audiobrowser.mubert.MubertDownloader
import com.fenriro.sdk.audiobrowser.mubert.MubertTrackLoader
import com.fenriro.sdk.audiobrowser.mubert.RequestTrackResponse
import com.fenriro.sdk.audiobrowser.mubert.RequestTracksMapper
import com.fenriro.sdk.audiobrowser.mubert.TrackStatusResponse
import com.fenriro.sdk.audiobrowser.mubert.TrackStatusResultMapper
import com.fenriro.sdk.audiobrowser.musiclibrary.MusicLibraryApiService
import com.fenriro.sdk.audiobrowser.musiclibrary.MusicLibraryConfig
import com.fenriro.sdk.audiobrowser.musiclibrary.MusicLibraryDownloader
import com.fenriro.sdk.audiobrowser.musiclibrary.MusicLibraryManager
import com.fenriro.sdk.audiobrowser.musiclibrary.MusicLibraryTrackLoader
import com.fenriro.sdk.audiobrowser.soundstripe.AutoCutSoundstripeTrackLoader
import com.fenriro.sdk.audiobrowser.soundstripe.SoundstripeApiService
import com.fenriro.sdk.audiobrowser.soundstripe.SoundstripeDownloader
import com.fenriro.sdk.audiobrowser.soundstripe.SoundstripeManager
import com.fenriro.sdk.audiobrowser.soundstripe.SoundstripeRepository
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserV1ViewModel
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserV2ViewModel
import com.fenriro.sdk.audiobrowser.ui.TrackCutViewModel
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.MusicLibraryViewModel
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.collection.GenericTree
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.autocut.AutoCutTrackLoader
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import java.util.Locale

/**
 * Holds one Koin Module, which the host adds to its Koin setup; all definitions live in the module
 * property.
 */
class AudioBrowserKoinModule {

    companion object {
        private const val LOG_TAG = "AudioBrowserKoinModule"

        /** Koin properties that point the clients at other servers than their own (stubs/). */
        const val FEED_FM_URL = "feedFmUrl"
        /**
         * Each key is read with getProperty at the moment its API client singleton is first
         * created, so setting it later has no effect on an instance already built.
         */
        const val MUBERT_URL = "mubertUrl"
        const val SOUNDSTRIPE_URL = "soundstripeUrl"
    }

    /**
     * The module is built when the class is constructed, but each definition lambda runs only when
     * Koin first resolves it.
     */
    val module: Module = module {

        // Gets remote and local loaders by qualifier, and reads config from the provider once at
        // creation, so later config changes do not reach an existing view model.
        viewModel<AudioBrowserV1ViewModel> {
            AudioBrowserV1ViewModel(
                remoteTracksLoader = get(named("remoteTrackLoader")),
                localTrackLoader = get(named("localTrackLoader")),
                audioPlayer = get(),
                sdkDownloadManager = get(),
                audioTrackHolder = get(),
                connectionManager = get(),
                audioTrackDataValidator = get(),
                audioDurationFormatter = get(named("audioDurationFormatter")),
                config = get<AudioBrowserConfigProvider>().config
            )
        }


        // Each unqualified SdkDownloadManager request resolves to this Mubert downloader,
        // including the one injected into AudioBrowserV1ViewModel.
        single<SdkDownloadManager> {
            MubertDownloader(get(), get(), get())
        }

        // Each unqualified ApiExceptionParser request resolves to the Mubert parser.
        single<ApiExceptionParser> {
            MubertApiExceptionParser()
        }

        //region Remote Track Loader
        single<TrackLoader>(named("remoteTrackLoader")) {
            // The three mappers are found by qualifier strings that must exactly match the names
            // on the Mapper definitions below, or resolution fails at runtime.
            MubertTrackLoader(
                androidContext(),
                get(),
                get(),
                get(named("getPlayMusic")),
                get(named("requestTrack")),
                get(named("trackStatus")),
                get()
            )
        }

        // Resolves its duration extractor through the audioDurationExtractor qualifier, which is
        // defined below as an alias of the unqualified MusicDataExtractor.
        single<TrackLoader>(named("localTrackLoader")) {
            DeviceTrackLoader(
                androidContext(),
                get(),
                get(qualifier = named("audioDurationExtractor"))
            )
        }

        // Takes the interceptor by its qualifier and uses the mubertUrl property, or
        // MubertApiService.BASE_URL when that property is absent.
        single<MubertApiService> {
            MubertApiService(get(named("internetAvailabilityInterceptor")), getProperty(MUBERT_URL, MubertApiService.BASE_URL))
        }

        // Koin keys definitions by class, and generic arguments are erased, so these three Mapper
        // bindings are told apart only by their qualifiers.
        single<Mapper<GetPlayMusicResponse, GenericTree<TrackCategory>>>(named("getPlayMusic")) {
            GetPlayMusicMapper(get(), get())
        }

        single<Mapper<RequestTrackResponse, List<GenerateTrackTask>>>(named("requestTrack")) {
            RequestTracksMapper(get())
        }

        single<Mapper<TrackStatusResponse, List<GenerateTrackTask>>>(named("trackStatus")) {
            TrackStatusResultMapper(get())
        }
        //endregion

        single {
            // A single shared MubertApiConfig, read by the factory below.
            MubertApiConfig()
        }

        // A factory, so the availability check runs again on every lookup; it yields true when
        // Mubert is not available.
        factory<Boolean>(named("useLocalAudioBrowserIfV1")) {
            !get<MubertApiConfig>().isMubertAvaiable()
        }

        // The V1 view model reads its config through this provider.
        single<AudioBrowserConfigProvider>() {
            AudioBrowserConfigProviderImpl()
        }

        single<DurationFormatter>(named("audioDurationFormatter")) {
            // m:ss, e.g. 2:05 for 125 000 ms
            object : DurationFormatter {
                /**
                 * Minutes are not wrapped at 60, and seconds are truncated: 3 725 000 ms gives
                 * 62:05, and 59 999 ms gives 0:59.
                 */
                override fun format(durationMs: Long, locale: Locale) =
                    String.format(locale, "%d:%02d", durationMs / 60_000, durationMs / 1000 % 60)
            }
        }

        // Re-exposes the unqualified MusicDataExtractor under the audioDurationExtractor name, so
        // the qualified lookup returns whatever that unqualified definition yields.
        single<MusicDataExtractor>(named("audioDurationExtractor")) { get() }

        // One shared config, given both to the track loader and to the view model below.
        single<MusicLibraryConfig>() {
            MusicLibraryConfig()
        }

        // The second argument is resolved by type; the shared MusicLibraryConfig is the
        // unqualified definition in this module that could fill it.
        single<MusicLibraryApiService> {
            MusicLibraryApiService(
                get(named("internetAvailabilityInterceptor")),
                get()
            )
        }

        // The manager, track loader and downloader are built inline, so each view model instance
        // gets its own chain; only the API service and config singletons are shared.
        viewModel<MusicLibraryViewModel> {
            MusicLibraryViewModel(
                audioBrowserManager = MusicLibraryManager(
                    MusicLibraryTrackLoader(
                        musicLibraryApiService = get(),
                        musicLibraryConfig = get(),
                        sdkDownloadManager = MusicLibraryDownloader(
                            musicLibraryApiService = get(),
                            draftManager = get(),
                            exceptionParser = get()
                        )
                    )
                ),
                durationFormatter = get(named("audioDurationFormatter")),
                audioPlayer = get(),
                musicDataExtractor = get(),
                musicLibraryConfig = get(),
                trackDataValidator = get(),
                connectionManager = get()
            )
        }

        // Uses the soundstripeUrl property, or SoundstripeApiService.BASE_URL when that property
        // is absent.
        single<SoundstripeApiService> {
            SoundstripeApiService(get(named("internetAvailabilityInterceptor")), getProperty(SOUNDSTRIPE_URL, SoundstripeApiService.BASE_URL))
        }

        // As a single, the header map reads FenriroLicenseManager.token once, when the provider is
        // first created, and keeps that value afterwards.
        single<FeedFmContentProvider> {
            FeedFmContentProvider(
                service = get(),
                headers = mapOf("API_KEY" to FenriroLicenseManager.token)
            )
        }

        // AutoCut names its themes' tracks through the music services the licence allows.
        single<AutoCutTrackLoader>(named("feedFmAutoCutTrackLoader")) { AutoCutFenriroTrackLoader(get()) }
        // The qualifiers let callers pick the Feed.fm or the Soundstripe AutoCut loader, since
        // both share the AutoCutTrackLoader type.
        single<AutoCutTrackLoader>(named("soundstripeAutoCutTrackLoader")) { AutoCutSoundstripeTrackLoader(get()) }

        viewModel<AudioBrowserV2ViewModel> {
            // Resolved here only for the type check below; the view model's own musicTrackProvider
            // argument is resolved again by the same qualifier.
            val musicTrackProvider = get<ContentFeatureProvider<TrackData, Fragment>>(named("musicTrackProvider"))
            // Unlike the content provider's headers, this map reads the token each time a view
            // model is created.
            val feedFmConfig = mapOf("API_KEY" to FenriroLicenseManager.token)
            // The music track provider's runtime type picks the audio source. FenriroMusicProvider
            // selects Feed.fm, AudioBrowserMusicProvider selects tracks on the device, and any
            // other type falls through to Soundstripe.
            return@viewModel AudioBrowserV2ViewModel(
                audioSourceManager = if (musicTrackProvider is FenriroMusicProvider) {
                    // The Feed.fm chain shares the singleton FeedFmContentProvider, but builds a
                    // new repository and downloader for each view model.
                    FeedFmManager(
                        audioRepository = FeedFmRepository(
                            contentProvider = get(),
                            sdkDownloadManager = FeedFmDownloader(
                                service = get(),
                                draftManager = get(),
                                exceptionParser = get(),
                                headers = feedFmConfig
                            )
                        ),
                        resources = androidContext().resources
                    )
                } else if (musicTrackProvider is AudioBrowserMusicProvider) {
                    // Reuses the same localTrackLoader singleton that the V1 view model gets, with
                    // a fresh LocalAudioDownloadManager for each view model.
                    LocalAudioBrowserManager(
                        repository = LocalAudioBrowserRepository(
                            trackLoader = get(named("localTrackLoader")),
                            audioSourceDownloader = LocalAudioDownloadManager(),
                            audioTrackDataValidator = get(),
                            context = androidContext(),
                        )
                    )
                } else {
                    // The fallback branch uses the shared SoundstripeApiService singleton, which
                    // is also handed to its downloader.
                    SoundstripeManager(
                        repository = SoundstripeRepository(
                            apiService = get(),
                            sdkDownloadManager = SoundstripeDownloader(
                                soundstripeApiService = get(),
                                draftManager = get(),
                                apiExceptionParser = get()
                            )
                        )
                    )
                },
                audioPlayer = get(),
                audioDurationFormatter = get(named("audioDurationFormatter")),
                musicDataExtractor = get(),
                audioTrackDataValidator = get(),
                connectionManager = get(),
                musicTrackProvider = get(named("musicTrackProvider")),
            )
        }

        // Shares the audioDurationFormatter with the other view models, so cut times show in the
        // same m:ss form.
        viewModel<TrackCutViewModel> {
            TrackCutViewModel(
                player = get(),
                formatter = get(named("audioDurationFormatter"))
            )
        }

        // Uses the feedFmUrl property, or FeedFmApiService.BASE_URL when that property is absent,
        // and the same interceptor qualifier as the other API clients.
        single<FeedFmApiService> {
            FeedFmApiService(
                context = androidContext(),
                networkAvailabilityInterceptor = get(named("internetAvailabilityInterceptor")),
                baseUrl = getProperty(FEED_FM_URL, FeedFmApiService.BASE_URL)
            )
        }
    }
}
