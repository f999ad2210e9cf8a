/*
 * Keeps the AR cloud effect list and the names being downloaded, and after each change publishes
 * masks and colour filters as LiveData. prepareData fills the list, and downloadEffect marks an
 * effect, fetches it in the given scope and republishes.
 */
package com.fenriro.sdk.veui.data

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepository
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ext.SdkLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The AR masks (typeId 1001, as effects of the masks list) and colour filters (typeId 1000) of the
 * AR cloud that the editor offers, with their download state.
 */
class EditorAREffectHandler(private val repository: ArEffectsRepository) {

    /**
     * The list last published; a finished download replaces one entry in it.
     */
    private var effects: List<ArEffect> = emptyList()
    private val downloading = mutableSetOf<String>()

    private val _arMasksData = MutableLiveData<List<Effect>>()
    val arMasksData: LiveData<List<Effect>> = _arMasksData

    private val _checkableLutsData = MutableLiveData<List<CheckableArEffect>>()
    val checkableLutsData: LiveData<List<CheckableArEffect>> = _checkableLutsData

    /** Loads the list of effects; on failure the lists stay as they are. */
    suspend fun prepareData() {
        // Suspends until the repository answers.
        when (val result = repository.getEffects()) {
            is EffectsLoadingResult.Success -> publish(result.data)
            is EffectsLoadingResult.Error -> SdkLogger.warning(TAG, "Cannot load AR effects: ${result.exception.message}")
        }
    }

    /** Downloads the effect named name, showing it as downloading meanwhile. */
    fun downloadEffect(name: String, scope: CoroutineScope) {
        // An unknown name does nothing and is not marked as downloading.
        val effect = effects.firstOrNull { it.name == name } ?: return
        downloading += name
        // Publishing right away lets the UI show the downloading state before the fetch starts.
        publish(effects)
        scope.launch {
            val result = repository.getEffectData(effect)
            downloading -= name
            // The effect is replaced in effects as they stand when the download ends, not at
            // launch; on failure the same list is republished to clear the downloading flag.
            publish(if (result is EffectsLoadingResult.Success) effects.map { if (it.name == name) result.data else it } else effects)
        }
    }

    private fun publish(list: List<ArEffect>) {
        effects = list
        // postValue works from any thread; if several posts come before the main thread runs, only
        // the last is delivered.
        _arMasksData.postValue(list.filter { it.typeId == TYPE_MASK }.map {
            Effect(
                title = it.name,
                typeId = it.typeId,
                effectUri = Uri.parse(it.uri),
                previewUri = it.preview?.let(Uri::parse),
                isLocal = it.isDownloaded,
                isDownloading = it.name in downloading
            )
        })
        // Filters are always published unchecked.
        _checkableLutsData.postValue(list.filter { it.typeId == TYPE_LUT }.map { CheckableArEffect(it, false, it.name in downloading) })
    }

    private companion object {
        const val TAG = "EditorAREffectHandler"
        const val TYPE_LUT = 1000
        const val TYPE_MASK = 1001
    }
}
