/*
 * Prepares the sleep timer screen: setup registers the sleep timer destination with the navigator,
 * builds six duration labels from the localized strings, loads the saved timer into
 * SleepTimerState through sleepTimerPrefs, and sets one flag per option to show which matches the
 * stored duration. The strings field must be assigned before setup runs, because the labels read
 * it and an unset lateinit throws. The view is told the model is ready only after the labels and
 * flags are filled.
 */
package com.renvolia.templateapp.viewmodel.fragment.sleeptimer

import androidx.lifecycle.MutableLiveData
import session.AppSession
import common.ViewModelDelegate
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import theme.PrimaryColor
import base.BaseViewModel
import sleep.SleepTimerPrefs
import navigation.Navigator
import sleeptimer.SleepTimerState
import java.util.concurrent.TimeUnit

class SleepTimerFragmentVM : BaseViewModel<SleepTimerFragmentVM.SleepTimerView>() {

    lateinit var style: Styles.Style
    lateinit var strings: Languages.Language.Strings
    lateinit var primaryColor: PrimaryColor

    var label15Min: String? = null
        private set
    var label30Min: String? = null
        private set
    var label45Min: String? = null
        private set
    var label1Hour: String? = null
        private set
    var label2Hours: String? = null
        private set
    var label3Hours: String? = null
        private set

    val sleepTimerPrefs by ViewModelDelegate(this, SleepTimerPrefs::class)

    val is15MinSelected = MutableLiveData<Boolean>()
    val is30MinSelected = MutableLiveData<Boolean>()
    val is45MinSelected = MutableLiveData<Boolean>()
    val is1HourSelected = MutableLiveData<Boolean>()
    val is2HoursSelected = MutableLiveData<Boolean>()
    val is3HoursSelected = MutableLiveData<Boolean>()

    val defaultColor = "#444444"

    fun setup(navigator: Navigator?) {

        val feature = AppSession.getFeatures(Startup.FeatureType.SLEEP_TIMER).firstOrNull()
        navigator?.setDestination(Navigator.Destination.SLEEP_TIMER, feature)

        label15Min = "15 ${strings.sleep_timer_minutes}"
        label30Min = "30 ${strings.sleep_timer_minutes}"
        label45Min = "45 ${strings.sleep_timer_minutes}"
        label1Hour = "1 ${strings.sleep_timer_hour}"
        // The plural hour labels add a literal "s" after the localized hour word, so "2 hours" is
        // built as "2 " plus the hour string plus "s".
        label2Hours = "2 ${strings.sleep_timer_hour}s"
        label3Hours = "3 ${strings.sleep_timer_hour}s"

        // Loading has to come before the comparisons below, because they read
        // SleepTimerState.duration.
        sleepTimerPrefs.load(SleepTimerState)

        // Durations are compared in milliseconds. For example, 15 minutes converts to 900000, so
        // this flag is true only when the stored duration is exactly 900000. A stored duration
        // that matches none of the six options leaves every flag false.
        is15MinSelected.value = SleepTimerState.duration == TimeUnit.MILLISECONDS.convert(15, TimeUnit.MINUTES)
        is30MinSelected.value = SleepTimerState.duration == TimeUnit.MILLISECONDS.convert(30, TimeUnit.MINUTES)
        is45MinSelected.value = SleepTimerState.duration == TimeUnit.MILLISECONDS.convert(45, TimeUnit.MINUTES)
        is1HourSelected.value = SleepTimerState.duration == TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS)
        is2HoursSelected.value = SleepTimerState.duration == TimeUnit.MILLISECONDS.convert(2, TimeUnit.HOURS)
        is3HoursSelected.value = SleepTimerState.duration == TimeUnit.MILLISECONDS.convert(3, TimeUnit.HOURS)

        view?.onViewModelReady(this)
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()
    }

    interface SleepTimerView : BaseViewModel.BaseView<SleepTimerFragmentVM>
}
