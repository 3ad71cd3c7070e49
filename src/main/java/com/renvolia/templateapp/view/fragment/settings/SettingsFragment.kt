/*
 * Builds the settings screen once SettingsFragmentVM reports ready. Four switches take their
 * visibility and checked state from the view model's LiveData values, read once at that moment.
 * Tappable rows forward to its open and clear methods. The default station label is the only value
 * observed. refresh calls start again so the controls can be set up afresh with current values.
 */
package com.renvolia.templateapp.view.fragment.settings

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Switch
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import base.pageViewModel
import com.renvolia.templateapp.viewmodel.fragment.settings.SettingsFragmentVM
import navigation.AppNavigator
import templateapp.R

/** The settings: a switch for each setting the configuration offers, the choice screens, the legal pages and clear data. */
class SettingsFragment : Fragment(R.layout.fragment_settings), SettingsFragmentVM.View {

    private val viewModel by pageViewModel(SettingsFragmentVM::class)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.setView(this)
        viewModel.start(AppNavigator)
    }

    override fun onViewModelReady(vm: SettingsFragmentVM) {
        val root = requireView()
        fun switch(id: Int, shown: MutableLiveData<Boolean>, on: Boolean?, toggle: (Boolean) -> Unit) =
            root.findViewById<Switch>(id)!!.apply {
                // The old listener is removed first so that setting isChecked below does not fire
                // toggle and write the value back.
                setOnCheckedChangeListener(null)
                // A null or false flag hides the switch.
                isVisible = shown.value == true
                isChecked = on == true
                setOnCheckedChangeListener { _, checked -> toggle(checked) }
            }
        switch(R.id.sw_location, vm.hasLocation, vm.locationEnabled.value, vm::setLocationEnabled)
        // The checked value is ignored here; the view model decides the new subscription state.
        switch(R.id.sw_notifications, vm.hasNotifications, vm.subscriptionState.value) { vm.onSubscriptionClicked() }
        // A fresh LiveData holding true, so this switch is always shown.
        switch(R.id.sw_personalised, MutableLiveData(true), vm.hasConsent.value, vm::setPersonalised)
        // Starts checked on every pass, whatever the stored setting.
        switch(R.id.sw_offline, vm.hasOffline, true, vm::setOfflineEnabled)
        fun row(id: Int, text: String?, action: () -> Unit) = root.findViewById<TextView>(id)!!.apply {
            // A null text keeps whatever text the layout already has.
            text?.let { this.text = it }
            setOnClickListener { action() }
        }
        // Falls back to the choose-area string when no area title is set.
        row(R.id.tv_area, vm.areaTitle.value ?: getString(R.string.choose_area), vm::openAreaSettings)
        row(R.id.tv_categories, null, vm::openCategorySettings)
        // Observed, unlike the other values, so the label follows changes while the view lives.
        vm.defaultStationLabel.observe(viewLifecycleOwner) { root.findViewById<TextView>(R.id.tv_default_station)!!.text = it }
        row(R.id.tv_default_station, null, vm::openDefaultStationSettings)
        row(R.id.tv_privacy, null, vm::openPrivacy)
        row(R.id.tv_terms, null, vm::openTerms)
        // The row is hidden unless showCmpPreferences is exactly true.
        row(R.id.tv_cmp_preferences, null, vm::openCmpPreferences).isVisible = vm.showCmpPreferences.value == true
        row(R.id.tv_clear, null, vm::clearData)
    }

    /** Shows the settings again as they now are. */
    override fun refresh() {
        viewModel.start(AppNavigator)
    }
}
