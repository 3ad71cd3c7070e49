/*
 * Works like the activity version but scopes the view model through createViewModelLazy, using the
 * given store, extras and factory producers. It ties cache clearing to the fragment's view
 * lifecycle. value must only be read while the fragment has a view, because viewLifecycleOwner
 * throws otherwise.
 */
package com.renvolia.templateapp.core

import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import base.BaseViewModel
import kotlin.reflect.KClass

class FragmentAIMViewModelLazy<VM : BaseViewModel<*>>(
    private val fragment: Fragment,
    private val viewModelClass: KClass<VM>,
    private val storeProducer: () -> ViewModelStore,
    private val factoryProducer: () -> ViewModelProvider.Factory,
    private val extrasProducer: () -> CreationExtras,
) : Lazy<VM> {

    private var viewModel: VM? = null

    // Drops the cached view model when the fragment's view is destroyed
    private val lifecycleObserver = object : DefaultLifecycleObserver {

        override fun onDestroy(owner: LifecycleOwner) {
            // If the fragment's view is already null at this point, the observer stays registered
            // and the model stays cached.
            if (fragment.view != null) {
                viewModel?.detachView()
                owner.lifecycle.removeObserver(this)
                viewModel = null
            }
        }
    }

    override val value: VM get() {
        if (viewModel == null) {
            viewModel = fragment.createViewModelLazy(viewModelClass, storeProducer, extrasProducer, factoryProducer).value
        }
        // A fresh view lifecycle owner exists for each new view, so each recreated view gets its
        // own registration.
        fragment.viewLifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        return viewModel!!
    }

    override fun isInitialized(): Boolean = viewModel != null
}
