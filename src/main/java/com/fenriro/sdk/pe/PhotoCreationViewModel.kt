/*
 * Ties the photo editor screen's lifecycle to analytics and SDK teardown. onCreate registers the
 * reporter and reports the opened event, onDestroy releases the license and the shared player, and
 * onCleared unregisters the reporter.
 */
package com.fenriro.sdk.pe

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.pe.analytics.PhotoEditorAnalyticsConverter
import com.fenriro.sdk.pe.analytics.PhotoEditorAnalyticsEvent
import com.fenriro.sdk.pe.analytics.PhotoEditorAnalyticsReporter

import kotlinx.coroutines.launch

internal class PhotoCreationViewModel(app: Application) : AndroidViewModel(app) {

    private val analyticsReporter = PhotoEditorAnalyticsReporter(
        FenriroLicenseManager,
        PhotoEditorAnalyticsConverter()
    )

    fun onCreate() {
        SdkLogger.debug(TAG, "onCreate")
        // Registration runs in viewModelScope, so it is cancelled if the ViewModel is cleared
        // before it starts.
        viewModelScope.launch {
            InternalSdkAnalytics.add(analyticsReporter)
            InternalSdkAnalytics.report(PhotoEditorAnalyticsEvent.PhotoEditorOpened)
        }
    }

    fun onDestroy() {
        SdkLogger.debug(TAG, "onDestroy")
        // The license is released before the shared Player and utility manager are destroyed.
        FenriroPhotoEditor.release()
        FenriroPlayerProvider.destroy()
    }

    override fun onCleared() {
        SdkLogger.debug(TAG, "onCleared")
        InternalSdkAnalytics.remove(analyticsReporter)
        super.onCleared()
    }

    companion object {
        const val TAG = "PhotoCreation"
    }
}
