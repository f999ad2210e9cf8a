/*
 * Registers the gallery feature's dependencies in a Koin module. One media loader singleton is
 * shared under both the gallery and editor loader types. View models for the pager, gallery grid
 * and preview get their collaborators by type or by named qualifier. Content providers and the
 * preview video player are factories, so each request builds a new instance.
 */
package com.fenriro.sdk.gallery.di

import android.app.Application
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.data.EditorMediaContentLoader
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.gallery.data.GalleryConfig
import com.fenriro.sdk.gallery.domain.ExoPreviewVideoPlayer
import com.fenriro.sdk.gallery.domain.GalleryMediaContentLoader
import com.fenriro.sdk.gallery.domain.GalleryMediaContentProvider
import com.fenriro.sdk.gallery.domain.GalleryMediaLoader
import com.fenriro.sdk.gallery.domain.OpenFromGalleryMediaContentProvider
import com.fenriro.sdk.gallery.domain.PreviewVideoPlayer
import com.fenriro.sdk.gallery.ui.GalleryPagerViewModel
import com.fenriro.sdk.gallery.ui.GalleryViewModel
import com.fenriro.sdk.gallery.ui.preview.PreviewHandler
import com.fenriro.sdk.gallery.ui.preview.PreviewViewModel
import kotlinx.coroutines.Dispatchers
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import java.util.concurrent.TimeUnit

class GalleryKoinModule {
    val module = module {
        single<GalleryMediaLoader> {
            GalleryMediaContentLoader(
                get<Application>().applicationContext,
                TimeUnit.MILLISECONDS.toSeconds(get(named("minVideoSourceDuration"))),
                get()
            )
        }
        // Looks up the loader singleton above, so both types share one instance; the cast requires
        // that instance to also implement EditorMediaContentLoader.
        single<EditorMediaContentLoader> { get<GalleryMediaLoader>() as EditorMediaContentLoader }
        single { PreviewHandler() }
        // The last argument is the named AutoCut flag bound below.
        viewModel { GalleryPagerViewModel(get(), get(), get(), get(), get(named("autoCutConfigured"))) }
        single { GalleryConfig() }
        // AutoCut needs its themes service, which the gallery does not know of: off unless bound
        // elsewhere.
        single(named("autoCutConfigured")) { false }
        viewModel {
            // The validators are resolved by qualifier, and the view model gets
            // Dispatchers.Default directly rather than through Koin.
            GalleryViewModel(
                androidContext(),
                get(),
                Dispatchers.Default,
                get(named("imageDataValidator")),
                get(named("videoDataValidator")),
                get(),
                get(),
                get(),
            )
        }
        factory<ContentFeatureProvider<List<Uri>, Fragment>>(named("mediaDataProvider")) { params ->
            GalleryMediaContentProvider(params.getOrNull<Boolean>() ?: true)
        }
        factory<ContentFeatureProvider<List<Uri>, FragmentActivity>>(named("openFromGalleryMediaDataProvider")) {
            OpenFromGalleryMediaContentProvider()
        }
        factory<PreviewVideoPlayer> { ExoPreviewVideoPlayer(get()) }
        viewModel { PreviewViewModel(get(), get()) }
    }
}
