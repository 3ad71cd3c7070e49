/*
 * A Lazy that fetches a view model from the activity's ViewModelStore through ViewModelLazy,
 * caches it, and registers an observer that drops the cache when the activity is destroyed.
 * Because the store outlives configuration changes, the first access after recreation gets the
 * same instance back from the store.
 */
package com.renvolia.templateapp.core

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import base.BaseViewModel
import kotlin.reflect.KClass

class ActivityAIMViewModelLazy<VM : BaseViewModel<*>>(
    private val activity: AppCompatActivity,
    private val viewModelClass: KClass<VM>,
    private val factoryProducer: () -> ViewModelProvider.Factory
) : Lazy<VM> {

    private var viewModel: VM? = null

    // Drops the cached view model when the activity is destroyed
    private val lifecycleObserver = object : DefaultLifecycleObserver {

        override fun onDestroy(owner: LifecycleOwner) {
            // The view is detached only on a configuration-change destroy, the case where the
            // model survives the activity.
            if (activity.isChangingConfigurations) {
                viewModel?.detachView()
            }
            owner.lifecycle.removeObserver(this)
            // Clearing the cache makes the next access look the model up in the store again.
            viewModel = null
        }
    }

    // implement look up
    override val value: VM get() {
        if (viewModel == null) {
            viewModel = androidx.lifecycle.ViewModelLazy(viewModelClass, {activity.viewModelStore}, factoryProducer).value
        }
        // Runs on every access, but LifecycleRegistry ignores an observer that is already
        // registered.
        activity.lifecycle.addObserver(lifecycleObserver)
        return viewModel!!
    }

    override fun isInitialized(): Boolean = viewModel != null
}
