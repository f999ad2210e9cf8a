package com.fenriro.sdk.pe.editor

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import android.util.Size
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.output.SurfaceOutput
import com.fenriro.sdk.pe.PlayerManager
import com.fenriro.sdk.pe.analytics.PhotoEditorAnalyticsEvent
import com.fenriro.sdk.pe.editor.data.ClearEffectsData
import com.fenriro.sdk.pe.editor.data.EffectType
import com.fenriro.sdk.pe.editor.data.ImageInfo
import com.fenriro.sdk.pe.editor.data.ListUIData
import com.fenriro.sdk.pe.editor.data.PhotoEditorAction
import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffect
import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffectType
import com.fenriro.sdk.pe.editor.data.RETOUCH_AUTO_ID
import com.fenriro.sdk.pe.editor.data.TextCoordinatesParams
import com.fenriro.sdk.pe.editor.data.TextEffectData
import com.fenriro.sdk.pe.editor.data.getAdjustEffectsList
import com.fenriro.sdk.pe.editor.data.getEditorActions
import com.fenriro.sdk.pe.editor.data.getEffectsList
import com.fenriro.sdk.pe.editor.data.getMakeupList
import com.fenriro.sdk.pe.editor.data.getRetouchEffectsList
import com.fenriro.sdk.pe.editor.data.providers.EffectFeaturesProvider
import com.fenriro.sdk.pe.editor.data.repositories.PhotoEditorHistoryRepository.UndoRedoState
import com.fenriro.sdk.pe.editor.data.repositories.PhotoEditorRepository
import com.fenriro.sdk.pe.utils.PhotoEditorGlideImageLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/** Seek bar position of an intensity, 0..SEEK_BAR_MAX_VALUE. */
data class IntensityData(val value: Int)

/** Colours at the top and bottom edge of the photo. */
data class GradientColor(val startColor: Int, val endColor: Int)

/**
 * State of the photo editor screen. The applied effects live in [photoEditorRepository], whose
 * history gives undo and redo; every change of them is handed to the engine through
 * [playerManager] as the effect's script calls.
 */
class PhotoEditorViewModel(
    internal val playerManager: PlayerManager,
    internal val photoEditorRepository: PhotoEditorRepository,
    private val effectFeaturesProvider: EffectFeaturesProvider,
    app: Application
) : AndroidViewModel(app) {

    /** Effects that need no face in the photo. */
    internal val typesAvailableWithoutFace =
        setOf(EffectType.ADJUST, EffectType.BACKDROP, EffectType.FILTERS, EffectType.OVERLAYS)

    internal val _loadingState = MutableLiveData(true)
    val loadingState: LiveData<Boolean> = _loadingState
    internal val _editorActionsList = MutableLiveData<List<ListUIData<PhotoEditorAction>>>()
    val editorActionsList: LiveData<List<ListUIData<PhotoEditorAction>>> = _editorActionsList
    internal val _editorActionEffectsTypesList = MutableLiveData<List<ListUIData<PhotoEditorActionEffectType>>>()
    val editorActionEffectsTypesList: LiveData<List<ListUIData<PhotoEditorActionEffectType>>> =
        _editorActionEffectsTypesList
    internal val _retouchEffectsList = MutableLiveData<List<ListUIData<PhotoEditorActionEffect>>>()
    val retouchEffectsList: LiveData<List<ListUIData<PhotoEditorActionEffect>>> = _retouchEffectsList
    internal val _adjustEffectsList = MutableLiveData<List<ListUIData<PhotoEditorActionEffect>>>()
    val adjustEffectsList: LiveData<List<ListUIData<PhotoEditorActionEffect>>> = _adjustEffectsList
    internal val _clearEffectsButtonState = MutableLiveData<ClearEffectsData>()
    val clearEffectsButtonState: LiveData<ClearEffectsData> = _clearEffectsButtonState

    private val effectsLists = EffectType.values()
        .associateWith { MutableLiveData<List<ListUIData<PhotoEditorActionEffect>>>() }
    val looksList: LiveData<List<ListUIData<PhotoEditorActionEffect>>> = effectsLists.getValue(EffectType.LOOKS)
    val hairList: LiveData<List<ListUIData<PhotoEditorActionEffect>>> = effectsLists.getValue(EffectType.HAIR)
    val lipsList: LiveData<List<ListUIData<PhotoEditorActionEffect>>> = effectsLists.getValue(EffectType.LIPS)
    val eyesList: LiveData<List<ListUIData<PhotoEditorActionEffect>>> = effectsLists.getValue(EffectType.EYES)
    val backdropList: LiveData<List<ListUIData<PhotoEditorActionEffect>>> = effectsLists.getValue(EffectType.BACKDROP)
    val filtersList: LiveData<List<ListUIData<PhotoEditorActionEffect>>> = effectsLists.getValue(EffectType.FILTERS)
    val overlaysList: LiveData<List<ListUIData<PhotoEditorActionEffect>>> = effectsLists.getValue(EffectType.OVERLAYS)

    val noFaceDetectedState = MutableLiveData<Boolean>()
    val effectsState = MutableLiveData(false)
    val selectedEffectType = MutableLiveData<EffectType>()
    val intensityData = MutableLiveData<IntensityData>()
    val gradientColor = MutableLiveData<GradientColor>()
    val containEffects = MutableLiveData(false)
    val undoRedoState = MutableLiveData(UndoRedoState())
    val textEffects = MutableLiveData<Set<TextEffectData>>(emptySet())
    val editTextState = MutableLiveData(false)
    val showIntensityValue = MutableLiveData<Event<Int>>()
    val exportedPhotoEvent = MutableLiveData<Event<Uri>>()

    /** Size of the photo handed to the engine, null until it is loaded. */
    var importedBitmapSize: Size? = null
        private set

    private val editorActions = MutableStateFlow(getEditorActions().map { ListUIData(it) })
    private val effectTypes = MutableStateFlow<List<ListUIData<PhotoEditorActionEffectType>>>(emptyList())
    private val retouchList = MutableStateFlow(getRetouchEffectsList().map { ListUIData(it) })
    private val adjustList = MutableStateFlow<List<ListUIData<PhotoEditorActionEffect>>>(emptyList())
    private val effectsFlows = EffectType.values()
        .associateWith { MutableStateFlow<List<ListUIData<PhotoEditorActionEffect>>>(emptyList()) }
    private val selectedType = MutableStateFlow(EffectType.ADJUST)
    private val photoInput = PhotoInputProvider()
    private val photoExportManager = PhotoExportManagerProvider()
    private val savedPositions = mutableMapOf<EffectType, Int>()

    /** The adjust or retouch effect that the intensity seek bar changes. */
    private var intensityEffect: PhotoEditorActionEffect? = null
    private var currentTextEffect: TextEffectData? = null
    private var resultTextsBitmap: Bitmap? = null
    private var surfaceOutput: SurfaceOutput? = null

    init {
        val repository = photoEditorRepository
        repository.initObservers(viewModelScope)
        viewModelScope.launch {
            combine(editorActions, repository.appliedActions, PhotoEditorViewModelEditorActionsListTransform()::transform)
                .collect(PhotoEditorViewModelEditorActionsListCollector(this@PhotoEditorViewModel))
        }
        viewModelScope.launch {
            combine(effectTypes, repository.appliedTypes, PhotoEditorViewModelEditorActionEffectsTypesListTransform()::transform)
                .collect(PhotoEditorViewModelEditorActionEffectsTypesListCollector(this@PhotoEditorViewModel))
        }
        viewModelScope.launch {
            val collector = RetouchEffectsListCollector(this@PhotoEditorViewModel)
            combine(retouchList, repository.appliedRetouchEffects, playerManager.faceDetectedFlow, repository.checkedRetouchEffect) { list, set, face, checked ->
                collector(list, set, face, checked)
            }.collect(RetouchEffectsListEmitter<Unit>(this@PhotoEditorViewModel))
        }
        viewModelScope.launch {
            val transform = PhotoEditorViewModelAdjustEffectsListTransform()
            combine(adjustList, repository.checkedAdjustEffect, repository.appliedEffects) { list, checked, applied ->
                transform.transform(list, checked, applied, false)
            }.collect(PhotoEditorViewModelAdjustEffectsListCollector(this@PhotoEditorViewModel))
        }
        viewModelScope.launch {
            combine(repository.appliedEffects, selectedType, PhotoEditorViewModelClearEffectsButtonStateTransform()::transform)
                .collect(PhotoEditorViewModelClearEffectsButtonStateCollector(this@PhotoEditorViewModel))
        }
        effectsFlows.forEach { (type, flow) ->
            viewModelScope.launch {
                PhotoEditorViewModelCollectEffectsListFlow(flow, this@PhotoEditorViewModel, effectsLists.getValue(type)).run()
            }
        }
        viewModelScope.post(playerManager.faceDetectedFlow) { noFaceDetectedState.postValue(!it) }
        viewModelScope.post(repository.containEffects) { containEffects.postValue(it) }
        viewModelScope.post(repository.undoRedoState) { undoRedoState.postValue(it) }
        viewModelScope.post(repository.appliedTextEffects) { textEffects.postValue(it) }
        // Undo and redo change the applied effects too, so the engine is always set from them.
        viewModelScope.post(repository.appliedEffects) { effects ->
            playerManager.reset()
            playerManager.removeDefaultBlushes()
            effects.forEach { playerManager.execute(it.scriptCalls()) }
        }
        viewModelScope.launch(Dispatchers.IO) {
            listOf<Pair<EffectType, suspend () -> List<PhotoEditorActionEffect>>>(
                EffectType.LOOKS to { effectFeaturesProvider.loadLooksEffects() },
                EffectType.HAIR to { effectFeaturesProvider.loadHairColorsList() },
                EffectType.LIPS to { effectFeaturesProvider.loadLipsColorsList() },
                EffectType.EYES to { effectFeaturesProvider.loadEyesColorsList() },
                EffectType.BACKDROP to { effectFeaturesProvider.loadBackgroundEffects() },
                EffectType.FILTERS to { effectFeaturesProvider.loadLutsEffects() },
                EffectType.OVERLAYS to { effectFeaturesProvider.loadForegroundEffects() }
            ).forEach { (type, load) -> EffectsListLoader(effectsFlows.getValue(type), load)() }
        }
    }

    private fun <T> CoroutineScope.post(flow: Flow<T>, block: suspend (T) -> Unit) {
        launch { flow.collect { block(it) } }
    }

    /** The engine script calls of an effect, its intensity put into the %S slot. */
    private fun PhotoEditorActionEffect.scriptCalls(): List<String> = when {
        jsCallList.isNotEmpty() -> jsCallList
        jsCallString.contains("%S") ->
            listOf(jsCallString.replace("%S", (recalculateIntensityValue?.invoke(currentValue) ?: currentValue).toString()))
        else -> listOf(jsCallString).filter { it.isNotBlank() }
    }

    /**
     * Shows the photo on [surfaceOutput]. The photo is loaded and handed to the engine once; a
     * later start (after a pause) only attaches the output again.
     */
    fun start(surfaceOutput: SurfaceOutput, imageLoader: PhotoEditorGlideImageLoader, originalImage: ImageInfo) {
        this.surfaceOutput = surfaceOutput
        playerManager.useInputOutput(photoInput, surfaceOutput)
        playerManager.play()
        if (importedBitmapSize != null) return
        _loadingState.value = true
        viewModelScope.launch {
            val bitmap = withContext(Dispatchers.IO) { ImageLoadTask(imageLoader, originalImage)() }
            importedBitmapSize = Size(bitmap.width, bitmap.height)
            val edges = Bitmap.createScaledBitmap(bitmap, 1, 2, true)
            gradientColor.value = GradientColor(edges.getPixel(0, 0), edges.getPixel(0, 1))
            playerManager.prepareEffect()
            playerManager.removeDefaultBlushes()
            playerManager.requestFaceDetection()
            photoInput.take(bitmap)
            StartAction(this@PhotoEditorViewModel)()
        }
    }

    fun pausePlayback() {
        playerManager.pause()
    }

    fun onDestroy() {
        playerManager.pause()
        surfaceOutput?.let { playerManager.removeOutput(it) }
        surfaceOutput = null
    }

    fun requestPhotoEditorActions() {
        viewModelScope.launch { editorActions.emit(getEditorActions().map { ListUIData(it) }) }
    }

    fun requestAdjustEffects() {
        viewModelScope.launch { adjustList.emit(getAdjustEffectsList().map { ListUIData(it) }) }
    }

    fun selectEditorAction(action: PhotoEditorAction) {
        viewModelScope.launch { handleActionInternal(action) }
    }

    /**
     * TEXT opens the text input and leaves the chosen action as it is; MAKEUP and EFFECTS show
     * their effect types in place of the actions.
     */
    internal suspend fun handleActionInternal(action: PhotoEditorAction) {
        if (action == PhotoEditorAction.TEXT) {
            currentTextEffect = null
            setTextEditState(true)
            return
        }
        editorActions.emit(getEditorActions().map { ListUIData(it, checked = it == action) })
        when (action) {
            PhotoEditorAction.MAKEUP ->
                showEffectTypes(getMakeupList(), photoEditorRepository.checkedMakeupType)
            PhotoEditorAction.EFFECTS ->
                showEffectTypes(getEffectsList(), photoEditorRepository.checkedEffectsType)
            else -> selectType(if (action == PhotoEditorAction.ADJUST) EffectType.ADJUST else EffectType.RETOUCH)
        }
    }

    private fun showEffectTypes(types: List<PhotoEditorActionEffectType>, checked: PhotoEditorActionEffectType?) {
        effectsState.postValue(true)
        selectEffectType(checked ?: types.first(), types)
    }

    /** Choosing the shown type again goes back to the actions, none of them chosen, so any opens. */
    fun selectEffectType(type: PhotoEditorActionEffectType) {
        if (effectsState.value == true && selectedType.value == type.effectType) {
            effectsState.value = false
            editorActions.value = getEditorActions().map { ListUIData(it) }
            return
        }
        selectEffectType(type, effectTypes.value.map { it.data })
    }

    private fun selectEffectType(type: PhotoEditorActionEffectType, types: List<PhotoEditorActionEffectType>) {
        photoEditorRepository.setSelectedEffectType(type)
        effectTypes.value = types.map { ListUIData(it, checked = it == type) }
        selectType(type.effectType)
    }

    private fun selectType(type: EffectType) {
        selectedType.value = type
        selectedEffectType.postValue(type)
    }

    suspend fun observeSelectedEffectType(recyclers: Map<EffectType, RecyclerView>) {
        var previous: EffectType? = null
        selectedType.collect { type ->
            previous?.let { prev ->
                (recyclers[prev]?.layoutManager as? LinearLayoutManager)?.let {
                    savedPositions[prev] = it.findFirstVisibleItemPosition()
                }
            }
            savedPositions[type]?.takeIf { it >= 0 }?.let { recyclers[type]?.scrollToPosition(it) }
            previous = type
        }
    }

    fun applyEffect(effect: PhotoEditorActionEffect) {
        photoEditorRepository.addAppliedEffect(effect)
    }

    fun selectAdjustEffect(effect: PhotoEditorActionEffect) {
        photoEditorRepository.setSelectedAdjustEffect(effect)
        showIntensity(photoEditorRepository.appliedEffects.value.lastOrNull { it.effectId == effect.effectId } ?: effect)
    }

    fun selectRetouchEffect(effect: PhotoEditorActionEffect) {
        photoEditorRepository.setSelectedRetouchEffect(effect)
        showIntensity(effect)
    }

    private fun showIntensity(effect: PhotoEditorActionEffect) {
        intensityEffect = effect
        val value = (effect.currentValue * SEEK_BAR_MAX_VALUE).roundToInt()
        intensityData.value = IntensityData(value)
        showIntensityValue.value = Event(value)
    }

    /**
     * Applies [progress] of the seek bar (0..200) to the chosen adjust or retouch effect; auto
     * retouch sets every retouch effect to the value.
     */
    fun changeIntensity(progress: Int) {
        val effect = intensityEffect?.takeIf { it.effectType == selectedType.value } ?: return
        val changed = effect.copy(currentValue = progress.toFloat() / SEEK_BAR_MAX_VALUE)
        intensityEffect = changed
        if (changed.effectId == RETOUCH_AUTO_ID) {
            photoEditorRepository.addAutoRetouchEffect(getRetouchEffectsList().map { it.copy(currentValue = changed.currentValue) })
        } else {
            photoEditorRepository.addAppliedEffect(changed)
        }
        showIntensityValue.value = Event(progress)
    }

    /**
     * Auto retouch shows the value that all other retouch effects share, or its default when
     * they differ.
     */
    internal fun calculateAutoRetouchValue(
        list: List<ListUIData<PhotoEditorActionEffect>>,
        applied: Set<PhotoEditorActionEffect>
    ): Float {
        val values = list.map { it.data }.filter { it.effectId != RETOUCH_AUTO_ID }
            .map { effect -> applied.lastOrNull { it.effectId == effect.effectId }?.currentValue ?: effect.currentValue }
            .toSet()
        return values.singleOrNull() ?: list.first { it.data.effectId == RETOUCH_AUTO_ID }.data.defaultValue
    }

    /** Removes the effects of the type shown now. */
    fun clearEffect() {
        when (selectedType.value) {
            EffectType.ADJUST -> photoEditorRepository.removeAdjustEffects()
            EffectType.RETOUCH -> photoEditorRepository.removeAllRetouchEffects()
            else -> effectTypes.value.firstOrNull { it.checked }?.let {
                photoEditorRepository.removeAppliedEffectByType(it.data)
            }
        }
        intensityEffect = null
    }

    fun undoChanges() {
        viewModelScope.launch { photoEditorRepository.undoChanges() }
    }

    fun redoChanges() {
        viewModelScope.launch { photoEditorRepository.redoChanges() }
    }

    fun containsChanges(): Boolean =
        photoEditorRepository.appliedEffects.value.isNotEmpty() ||
            photoEditorRepository.appliedTextEffects.value.isNotEmpty()

    fun setTextEditState(isEditing: Boolean) {
        editTextState.value = isEditing
    }

    fun setCurrentTextEffect(effect: TextEffectData?) {
        currentTextEffect = effect
    }

    /** A text being edited keeps its place; a new one goes where [coordinatesParams] put it. */
    fun saveTextEffect(textValue: String, currentTextColor: Int, bitmap: Bitmap, coordinatesParams: TextCoordinatesParams) {
        val current = currentTextEffect
        val effect = current?.copy(
            text = textValue,
            textColor = currentTextColor,
            bitmap = bitmap,
            coordinatesParams = current.coordinatesParams.copy(width = coordinatesParams.width, height = coordinatesParams.height)
        ) ?: TextEffectData(text = textValue, textColor = currentTextColor, bitmap = bitmap, coordinatesParams = coordinatesParams)
        photoEditorRepository.addTextEffect(effect)
        currentTextEffect = null
    }

    /** Text changes are kept only by saveTextEffect, so dropping the edited text is enough. */
    fun restoreCurrentTextEffectChanges() {
        currentTextEffect = null
    }

    fun deleteCurrentTextEffect() {
        currentTextEffect?.let { photoEditorRepository.removeTextEffect(it) }
        currentTextEffect = null
    }

    fun updateTextEffect(effect: TextEffectData) {
        photoEditorRepository.addTextEffect(effect)
    }

    fun setResultTextsBitmap(bitmap: Bitmap) {
        resultTextsBitmap = bitmap
    }

    /** Writes the JPEG into [exportDir]; its Uri comes through exportedPhotoEvent. */
    fun exportPhoto(exportDir: Uri) {
        _loadingState.value = true
        viewModelScope.launch {
            val uri = withContext(Dispatchers.IO) {
                photoExportManager.export(exportDir, playerManager, resultTextsBitmap)
            }
            InternalSdkAnalytics.report(PhotoEditorAnalyticsEvent.ExportFinished(uri != Uri.EMPTY))
            _loadingState.value = false
            if (uri != Uri.EMPTY) {
                exportedPhotoEvent.value = Event(uri)
            }
        }
    }

    private companion object {
        const val SEEK_BAR_MAX_VALUE = 200
    }
}
