/*
 * Loads the stored alarm for the alarm settings screen. start marks ALARM as the navigator's
 * destination, copies the repository's alarm into the LiveData and then tells the view it is
 * ready.
 */
package com.renvolia.templateapp.viewmodel.activity.alarmsettings

import alarm.Alarm
import alarms.AlarmRepository
import androidx.lifecycle.MutableLiveData
import base.BaseViewModel
import navigation.AlarmSettingsNavigator
import navigation.Navigator

/** The alarm screen: the alarm as it is set. */
class AlarmSettingsActivityVM : BaseViewModel<AlarmSettingsActivityVM.ViewCallback>() {

    interface ViewCallback : BaseViewModel.BaseView<AlarmSettingsActivityVM>

    val alarm = MutableLiveData<Alarm>()

    fun start() {
        AlarmSettingsNavigator.setDestination(Navigator.Destination.ALARM)
        /**
         * Copied once; a later change in the repository shows only after another start.
         */
        alarm.value = AlarmRepository.alarm
        view?.onViewModelReady(this)
    }
}
