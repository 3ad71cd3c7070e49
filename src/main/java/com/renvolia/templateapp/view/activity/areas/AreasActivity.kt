/*
 * Hosts the areas screen with an AreasFragment in fragment_container, the layout binding and an
 * AreasActivityVM. onCreate registers the activity as the view model's callback and starts it,
 * unless the base activity reports a redirect. onViewModelReady then binds the view model to the
 * layout.
 */
package com.renvolia.templateapp.view.activity.areas

import android.os.Bundle
import base.BaseActivity
import area.AreasFragment
import com.renvolia.framework.fragments.FragmentHosts
import com.renvolia.framework.mvvvm.ActivityViewBindingProperty
import com.renvolia.templateapp.core.ActivityAIMViewModelLazy
import com.renvolia.templateapp.viewmodel.activity.areas.AreasActivityVM
import databinding.ActivityAreasBinding
import templateapp.R

class AreasActivity : BaseActivity(), AreasActivityVM.ViewCallback {

    private val viewModel: AreasActivityVM by ActivityAIMViewModelLazy(this, AreasActivityVM::class) {
        defaultViewModelProviderFactory
    }
    private val binding: ActivityAreasBinding by ActivityViewBindingProperty(R.layout.activity_areas)
    private val fragment by FragmentHosts.create(this, 1, R.id.fragment_container) {
        // The fragment and the view model in onCreate both read the on_boarding extra. A missing
        // extras bundle or missing key gives false.
        AreasFragment.newInstance(this.intent.extras?.getBoolean("on_boarding") ?: false)
    }

    override val fragmentHost get() = fragment
    override fun onViewModelReady(vm: AreasActivityVM) {
        binding.setVm(vm)
    }


    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        if (isRedirected) return
        viewModel.setView( this)
        viewModel.start( this.intent.extras?.getBoolean("on_boarding") ?: false)

    }
}
