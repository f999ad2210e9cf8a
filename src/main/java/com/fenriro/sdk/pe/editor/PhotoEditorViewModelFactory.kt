/*
 * Builds the photo editor view model together with its collaborators, from the application and the
 * extras bundle passed to the screen.
 */
package com.fenriro.sdk.pe.editor

import android.app.Application
import android.content.Context
import android.os.Bundle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.fenriro.sdk.pe.FenriroPlayerProvider
import com.fenriro.sdk.pe.PhotoEditorEffectDataProvider
import com.fenriro.sdk.pe.PlayerManager
import com.fenriro.sdk.pe.editor.data.providers.EffectFeaturesProvider
import com.fenriro.sdk.pe.editor.data.repositories.PhotoEditorRepository

class PhotoEditorViewModelFactory(
    private val app: Application,
    private val extras: Bundle
) : ViewModelProvider.AndroidViewModelFactory(app) {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The check passes only when the requested class is PhotoEditorViewModel or a supertype of
        // it, which keeps the unchecked cast below valid.
        if (!modelClass.isAssignableFrom(PhotoEditorViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        val context: Context = app.applicationContext
        // One effect data provider is shared by the player manager and the features provider;
        // every create call builds a new set.
        val effectProvider = PhotoEditorEffectDataProvider(context)
        val playerManager: PlayerManager = FenriroPlayerProvider.provide(app, effectProvider, extras)

        return PhotoEditorViewModel(
            playerManager,
            PhotoEditorRepository(),
            EffectFeaturesProvider(
                app,
                effectProvider
            ),
            app
        ) as T
    }
}
