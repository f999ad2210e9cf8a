package com.fenriro.sdk.pe

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class PhotoCreationViewModelFactory(
    private val app: Application
) : ViewModelProvider.AndroidViewModelFactory(app) {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (!modelClass.isAssignableFrom(PhotoCreationViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        return PhotoCreationViewModel(app) as T
    }
}
