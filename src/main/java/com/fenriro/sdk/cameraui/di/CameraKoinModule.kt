/*
 * Declares the Koin definitions the camera screen resolves: one shared CameraConfig, the
 * CameraViewModel, animation and timer helpers, five duration formatters told apart by qualifier,
 * and a media navigation processor. The view model takes its PiP params and extras Bundle as
 * parameters at request time. Its other dependencies are built inline or resolved with get(). The
 * media provider, music provider and analytics dispatcher are looked up with getOrNull, so a
 * missing definition hands the view model null and that feature stays off.
 */
package com.fenriro.sdk.cameraui.di

import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.data.CameraConfig
import com.fenriro.sdk.cameraui.data.CameraExposureAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraTimerAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraTimerUpdateProvider
import com.fenriro.sdk.cameraui.data.SecondsDurationFormatter
import com.fenriro.sdk.cameraui.data.VideoTimeIntervalFormatter
import com.fenriro.sdk.cameraui.ui.CameraViewModel
import com.fenriro.sdk.cameraui.ui.alert.CameraConfirmationDialogProvider
import com.fenriro.sdk.cameraui.ui.alert.ResetDialogProvider
import com.fenriro.sdk.core.data.DefaultTrackDataValidator
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.DefaultMediaNavigationProcessor
import com.fenriro.sdk.core.domain.EffectPlayerActionDataManager
import com.fenriro.sdk.core.domain.ImageConverter
import com.fenriro.sdk.core.domain.MediaNavigationProcessor
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.ve.flow.FenriroEffectPlayerActionDataManager
import com.fenriro.sdk.veui.domain.GalleryDurationFormatter
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import java.io.File

/**
 * The camera screen's bindings: its view model, the animation and timer providers, its duration
 * formatters and dialogs, and the image loader and navigation it asks for.
 */
class CameraKoinModule {

    val module = module {
        single { CameraConfig() }

        // parametersOf at the request site must pass the PiP params first and the Bundle second,
        // matching this destructuring.
        viewModel { (pipParams: PictureInPictureSourceParams, extras: Bundle) ->
            val effectsDir = File(androidContext().filesDir, "effects")
            // Arguments are positional, in the constructor's order. Each bare get() resolves by
            // the type of the parameter it fills, such as the PictureInPictureProvider third and
            // the shared CameraConfig fifth.
            CameraViewModel(
                androidApplication(),
                pipParams,
                get(),
                extras,
                get(),
                get(),
                FenriroEffectPlayerActionDataManager(androidContext(), effectsDir.path, ImageConverter(androidContext(), get(), get(), get())),
                get(),
                get(),
                DefaultTrackDataValidator(androidContext()),
                get(),
                CameraConfirmationDialogProvider(),
                ResetDialogProvider(),
                getOrNull<ContentFeatureProvider<List<Uri>, Fragment>>(named("mediaDataProvider")),
                getOrNull<ContentFeatureProvider<TrackData, Fragment>>(named("musicTrackProvider")),
                getOrNull(),
                effectsDir
            )
        }

        // Only the exposure animation is shared; each injection of the three factories below gets
        // a new instance.
        single { CameraExposureAnimationProvider() }
        factory { CameraRecordingAnimationProvider() }
        factory { CameraTimerAnimationProvider() }
        factory { CameraTimerUpdateProvider() }

        // The two qualifiers name separate GalleryDurationFormatter singles, so they are distinct
        // instances.
        single<DurationFormatter>(named("cameraTimelineDurationFormatter")) { GalleryDurationFormatter() }
        single<DurationFormatter>(named("galleryDurationFormatter")) { GalleryDurationFormatter() }
        single<DurationFormatter>(named("videoTimeIntervalFormatter")) { VideoTimeIntervalFormatter(androidContext()) }
        single<DurationFormatter>(named("handsFreeTimelineDurationFormatter")) {
            SecondsDurationFormatter(androidContext(), R.string.hands_free_timeline_duration_formater)
        }
        single<DurationFormatter>(named("handsFreeTimerDurationFormatter")) {
            SecondsDurationFormatter(androidContext(), R.string.hands_free_timer_duration_formater)
        }

        // The screen's context when one is given, else the application's.
        single<MediaNavigationProcessor> { DefaultMediaNavigationProcessor() }
    }
}
