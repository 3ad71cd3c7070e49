package alarms

import alarm.Alarm
import androidx.core.content.edit
import ik.ContextHolder
import notifier.AlarmNotifier

/** Keeps the alarm on the device and tells [AlarmNotifier] when it changes. */
object AlarmRepository {

    private const val ENABLED = "alarm_enabled"
    private const val HOUR = "alarm_hour"
    private const val MINUTE = "alarm_minute"

    val alarm: Alarm
        get() = ContextHolder.current()?.preferences()?.let {
            Alarm(it.getBoolean(ENABLED, false), it.getInt(HOUR, 7), it.getInt(MINUTE, 0))
        } ?: Alarm(false, 7, 0)

    fun set(hour: Int, minute: Int) {
        ContextHolder.current()?.preferences()?.edit { putBoolean(ENABLED, true).putInt(HOUR, hour).putInt(MINUTE, minute) }
        AlarmNotifier.notifyChanged(alarm)
    }

    fun cancel() {
        ContextHolder.current()?.preferences()?.edit { putBoolean(ENABLED, false) }
        AlarmNotifier.notifyCancelled(alarm)
    }
}
