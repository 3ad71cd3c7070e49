/*
 * Edits the stored alarm. The picker starts at its time, the buttons set or cancel it through
 * AlarmRepository, and the state line follows each alarm the notifier passes back while the view
 * lives.
 */
package alarm

import alarms.AlarmRepository
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.TimePicker
import androidx.fragment.app.Fragment
import notifier.AlarmNotifier
import templateapp.R

/** Sets the alarm's time and turns it on, or cancels it; the state shows above. */
class AlarmSettingsFragment : Fragment(R.layout.fragment_alarm), AlarmListener {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val time = view.findViewById<TimePicker>(R.id.time)!!
        AlarmRepository.alarm.let {
            time.hour = it.hour
            time.minute = it.minute
            show(it)
        }
        // Reads the picker when tapped, so the hour and minute last turned are kept.
        view.findViewById<View>(R.id.btn_set)!!.setOnClickListener { AlarmRepository.set(time.hour, time.minute) }
        view.findViewById<View>(R.id.btn_cancel)!!.setOnClickListener { AlarmRepository.cancel() }
        AlarmNotifier.register(this)
    }

    private fun show(alarm: Alarm) {
        view?.findViewById<TextView>(R.id.tv_state)?.text =
            if (alarm.isEnabled) getString(R.string.alarm_on, alarm.hour, alarm.minute) else getString(R.string.alarm_off)
    }

    override fun onAlarmChanged(alarm: Alarm) = show(alarm)

    override fun onAlarmCancelled(alarm: Alarm) = show(alarm)

    /**
     * Unregisters with the view, matching the register in onViewCreated, so callbacks stop once
     * the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        AlarmNotifier.unregister(this)
    }
}
