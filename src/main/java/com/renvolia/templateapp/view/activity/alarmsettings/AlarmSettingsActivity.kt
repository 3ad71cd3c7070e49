/*
 * Hosts the alarm settings screen, with its layout binding, an AlarmSettingsFragment in
 * alarm_fragment_container and an AlarmSettingsActivityVM. onCreate registers the activity as the
 * view model's callback and starts it, unless the base activity reports a redirect.
 * onViewModelReady then hands the view model to the binding, and setupMediaRouter wires the
 * toolbar cast button.
 */
package com.renvolia.templateapp.view.activity.alarmsettings

import alarm.AlarmSettingsFragment
import alarm.MediaRouterHost
import android.os.Bundle
import base.BaseActivity
import cast.CastDrawables
import com.renvolia.framework.fragments.FragmentHosts
import com.renvolia.framework.mvvvm.ActivityViewBindingProperty
import com.renvolia.templateapp.core.ActivityAIMViewModelLazy
import com.renvolia.templateapp.viewmodel.activity.alarmsettings.AlarmSettingsActivityVM
import databinding.ActivityAlarmSettingsBinding
import host.NavigationHost
import navigation.AlarmSettingsNavigator
import navigation.Navigator
import app.AppComponents
import templateapp.R

open class AlarmSettingsActivity : BaseActivity(), MediaRouterHost, AlarmSettingsActivityVM.ViewCallback {

    private val binding: ActivityAlarmSettingsBinding by ActivityViewBindingProperty(R.layout.activity_alarm_settings)

    private val viewModel: AlarmSettingsActivityVM by ActivityAIMViewModelLazy(this, AlarmSettingsActivityVM::class) {
        defaultViewModelProviderFactory
    }
    private val fragment by FragmentHosts.create(this, 1, R.id.alarm_fragment_container) {
        AlarmSettingsFragment()
    }

    override val fragmentHost get() = fragment
    /**
     * Navigation goes through the same fragment host that holds AlarmSettingsFragment, so both
     * properties return one object.
     */
    override val navigationHost: NavigationHost get() = fragmentHost

    override fun onViewModelReady(vm: AlarmSettingsActivityVM) {
        binding.setVm(vm)
    }

    override fun setupMediaRouter() {
        binding.toolbarActions.mediaRouterButton.setRemoteIndicatorDrawable(CastDrawables.remoteIndicator(this))
        // The button is attached and the manager refreshed only when AppComponents returns a cast
        // manager. With null, both steps are skipped and the button keeps just its drawable.
        AppComponents.castManager()?.let { castManager -> binding.toolbarActions.mediaRouterButton.let { castManager.attachMediaRouteButton(it) } }
        AppComponents.castManager()?.refresh()
        // Skips any drawable transition so the button shows its current state at once.
        binding.toolbarActions.mediaRouterButton.jumpDrawablesToCurrentState()
    }



    override fun getScreen(): Navigator = AlarmSettingsNavigator

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // After a redirect, the view model is neither given a view nor started.
        if (isRedirected) return
        viewModel.setView( this)
        viewModel.start()
}
}
