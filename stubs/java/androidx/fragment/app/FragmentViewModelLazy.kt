// Stand-in for Fragment.viewModels of androidx.fragment:fragment-ktx, which no reachable registry
// serves: the same lazy view model, built on lifecycle-viewmodel-ktx's ViewModelLazy.
package androidx.fragment.app

import androidx.annotation.MainThread
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * The view model of [VM]'s class in the store of [ownerProducer]'s owner (this fragment by
 * default), made on first use by [factoryProducer]'s factory or the fragment's default one.
 */
@MainThread
inline fun <reified VM : ViewModel> Fragment.viewModels(
    noinline ownerProducer: () -> ViewModelStoreOwner = { this },
    noinline factoryProducer: (() -> ViewModelProvider.Factory)? = null
): Lazy<VM> = ViewModelLazy(
    VM::class,
    { ownerProducer().viewModelStore },
    factoryProducer ?: { defaultViewModelProviderFactory }
)
