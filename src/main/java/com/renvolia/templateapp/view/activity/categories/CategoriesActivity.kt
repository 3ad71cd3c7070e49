/*
 * Hosts the categories screen with a CategoriesFragment in fragment_container, the layout binding
 * and a CategoriesActivityVM. Both the fragment and the view model receive the on_boarding flag
 * from the launching intent. The view model is given this activity as its view and started only
 * when the base activity reports no redirect. As a CategoriesListener, the activity turns
 * openCategoryScreen requests into an ActivityLauncher call.
 */
package com.renvolia.templateapp.view.activity.categories

import android.os.Bundle
import base.BaseActivity
import category.CategoriesFragment
import category.CategoriesListener
import com.renvolia.framework.fragments.FragmentHosts
import com.renvolia.framework.mvvvm.ActivityViewBindingProperty
import com.renvolia.templateapp.core.ActivityAIMViewModelLazy
import com.renvolia.templateapp.viewmodel.activity.categories.CategoriesActivityVM
import databinding.ActivityCategoriesBinding
import launcher.ActivityLauncher
import templateapp.R

class CategoriesActivity : BaseActivity(), CategoriesActivityVM.ViewCallback, CategoriesListener {

    private val viewModel: CategoriesActivityVM by ActivityAIMViewModelLazy(this, CategoriesActivityVM::class) {
        defaultViewModelProviderFactory
    }
    private val binding: ActivityCategoriesBinding by ActivityViewBindingProperty(R.layout.activity_categories)
    private val fragment by FragmentHosts.create(this, 1, R.id.fragment_container) {
        // A missing extras bundle or on_boarding key yields false, the same value passed to the
        // view model in onCreate.
        CategoriesFragment.newInstance(this.intent.extras?.getBoolean("on_boarding") ?: false)
    }

    override val fragmentHost get() = fragment
    override fun onViewModelReady(vm: CategoriesActivityVM) {
        binding.setVm(vm)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        if (isRedirected) return
        viewModel.setView( this)
        viewModel.start(this.intent.extras?.getBoolean("on_boarding") ?: false)

    }

    /**
     * Reached through CategoriesListener; passes this activity to ActivityLauncher.open.
     */
    override fun openCategoryScreen() {
        ActivityLauncher.open(this@CategoriesActivity)
    }
}
