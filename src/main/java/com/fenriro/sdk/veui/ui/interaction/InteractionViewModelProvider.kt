/*
 * Builds the InteractionOnVideoViewModel through Koin in the store of whatever ViewModelStoreOwner
 * ownerProducer returns, so callers that pass the same owner share one instance.
 */
package com.fenriro.sdk.veui.ui.interaction

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class InteractionViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ViewModel {
    override fun invoke(): ViewModel {
        // The owner is produced on each invoke rather than at construction, so it must be
        // available when this is called.
        val ownerVM = ownerProducer()
        val store = ownerVM.viewModelStore
        // Caller-supplied extras take priority; without them, the fragment's default creation
        // extras are used.
        val extras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras

        // Passing null as the key means the store's default key for the view model class is used.
        return resolveViewModel(
            InteractionOnVideoViewModel::class,
            store,
            null,
            extras,
            qualifier,
            fragment.getKoinScope(),
            parameters
        )
    }
}
