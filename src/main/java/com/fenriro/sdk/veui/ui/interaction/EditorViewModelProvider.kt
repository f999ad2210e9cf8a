/*
 * Builds the EditorViewModel through Koin in the store of whatever ViewModelStoreOwner the owner
 * function returns, so callers that pass the same owner get the same instance.
 */
package com.fenriro.sdk.veui.ui.interaction

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

import com.fenriro.sdk.veui.ui.editor.EditorViewModel

import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class EditorViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val owner: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ViewModel {
    override fun invoke(): ViewModel {
        // The owner is resolved on each invoke, not at construction, so that owner must be
        // available at call time.
        val ownerVM = owner()
        val store = ownerVM.viewModelStore
        // Caller-supplied extras take priority; without them, the fragment's default creation
        // extras are used.
        val extras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras

        // The null argument is the key, so the store's default key for the class applies.
        return resolveViewModel(
            EditorViewModel::class,
            store,
            null,
            extras,
            qualifier,
            fragment.getKoinScope(),
            parameters
        )
    }
}
