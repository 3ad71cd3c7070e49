/*
 * Robolectric test that opens the alarm settings screen from the home drawer, sets an alarm
 * through the time picker and then cancels it. After each step it checks the state text, whether
 * the shadow AlarmManager holds a scheduled alarm, and that the drawer's alarmEnabled value
 * follows.
 */
package com.renvolia.templateapp.alarm

import android.app.AlarmManager
import android.widget.TextView
import android.widget.TimePicker
import androidx.lifecycle.ViewModelProvider
import com.renvolia.templateapp.idle
import com.renvolia.templateapp.startHome
import com.renvolia.templateapp.view.activity.alarmsettings.AlarmSettingsActivity
import com.renvolia.templateapp.viewmodel.activity.home.HomeActivityVM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import templateapp.R

@RunWith(RobolectricTestRunner::class)
class AlarmTest {

    @Test
    fun alarmScreenSetsAndCancelsTheAlarmAndTheDrawerFollows() {
        val home = startHome()
        val drawer = ViewModelProvider(home)[HomeActivityVM::class.java].drawerVM
        drawer.openAlarm()
        // The drawer only starts an intent, so the screen is built from the intent the home
        // activity started.
        val screen = Robolectric.buildActivity(AlarmSettingsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get().also { idle() }
        // The shadow exposes nextScheduledAlarm, which is null once the alarm is cancelled.
        val alarms = shadowOf(screen.getSystemService(AlarmManager::class.java))
        assertEquals("The alarm is off", screen.findViewById<TextView>(R.id.tv_state)!!.text.toString())

        // Setting the hour and minute before the click is what makes the state text read 06:45.
        screen.findViewById<TimePicker>(R.id.time)!!.apply { hour = 6; minute = 45 }
        screen.findViewById<android.view.View>(R.id.btn_set)!!.performClick()
        assertEquals("The alarm plays the station at 06:45", screen.findViewById<TextView>(R.id.tv_state)!!.text.toString())
        assertNotNull(alarms.nextScheduledAlarm)
        assertEquals(true, drawer.alarmEnabled.value)

        screen.findViewById<android.view.View>(R.id.btn_cancel)!!.performClick()
        assertEquals("The alarm is off", screen.findViewById<TextView>(R.id.tv_state)!!.text.toString())
        assertNull(alarms.nextScheduledAlarm)
        assertEquals(false, drawer.alarmEnabled.value)
    }
}
