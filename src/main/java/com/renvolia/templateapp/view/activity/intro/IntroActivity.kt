/*
 * Hosts the intro screen by registering itself as the view of IntroActivityVM and then starting
 * that view model with app dependencies, key and account helpers, version info and the parsed
 * launch extras. Once the view model reports it is ready, the activity binds it to the layout.
 * Permission requests from the view model go through PermissionRequester.
 */
package com.renvolia.templateapp.view.activity.intro

import android.os.Bundle

import account.AccountHelper

import app.AppComponents
import app.Layouts

import base.BaseActivity

import bundle.BundleUtils

import com.renvolia.framework.mvvvm.ActivityViewBindingProperty
import com.renvolia.templateapp.core.ActivityAIMViewModelLazy
import com.renvolia.templateapp.databinding.ActivityIntroBinding

import helpers.KeyHelper

import intro.IntroActivityVM

import permissions.PermissionRequester

import screens.ScreenLauncher

import utils.AppInfo

open class IntroActivity : BaseActivity(), IntroActivityVM.View {

    val binding: ActivityIntroBinding by ActivityViewBindingProperty(Layouts.activityIntro)

    private val viewModel: IntroActivityVM by ActivityAIMViewModelLazy(this, IntroActivityVM::class) {
        defaultViewModelProviderFactory
    }

    override fun requestPermissions(callback: () -> Unit) {
        PermissionRequester.request(
            this,
            intent,
            ActivityRequestCallback(callback)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is attached before start so that any callback the view model makes while
        // starting reaches this activity.
        viewModel.setView(this)
        viewModel.start(
            AppComponents.dependencies(),
            KeyHelper,
            AccountHelper.instance,
            AppInfo.getVersionName(this),
            AppInfo.getVersionCode(this),
            intent.extras?.let { BundleUtils.parse(it) },
        )
    }

    override fun onViewModelReady(vm: IntroActivityVM) {
        binding.setViewModel(vm)
    }

    override fun initToolbar() {
        // Toolbar setup here consists only of handing this activity to ScreenLauncher.launch.
        ScreenLauncher.launch(this)
    }

    // Continues regardless of the request outcome.
    private class ActivityRequestCallback(val callback: () -> Unit) : PermissionRequester.Callback {
        override fun onResult(success: Boolean) {
            callback()
        }
    }

}
