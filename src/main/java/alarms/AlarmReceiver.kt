package alarms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import session.AppSession

/** The alarm rings: the current station plays, and the alarm is set again for the next day. */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        AppSession.currentStation()?.play()
        AlarmRepository.alarm.takeIf { it.isEnabled }?.let { AlarmRepository.set(it.hour, it.minute) }
    }
}
