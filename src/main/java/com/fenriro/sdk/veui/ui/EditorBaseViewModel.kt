package com.fenriro.sdk.veui.ui

import androidx.lifecycle.ViewModel

/**
 * Base of the view models of the editor's screens.
 */
abstract class EditorBaseViewModel : ViewModel()
