/*
 * Stores the alarm in the app's preferences and schedules or cancels its single broadcast with
 * AlarmManager. Both set and cancel write first, then pass the re-read alarm to AlarmNotifier, so
 * listeners see the stored state.
 */
package alarms

import alarm.Alarm
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.util.Calendar
import androidx.core.content.edit
import app.ContextHolder
import notifier.AlarmNotifier

/** Keeps the alarm on the device and tells [AlarmNotifier] when it changes. */
object AlarmRepository {

    private const val ENABLED = "alarm_enabled"
    private const val HOUR = "alarm_hour"
    private const val MINUTE = "alarm_minute"

    /**
     * Without a ContextHolder this is off at 7:00, the same as the preference defaults.
     */
    val alarm: Alarm
        get() = ContextHolder.current()?.preferences()?.let {
            Alarm(it.getBoolean(ENABLED, false), it.getInt(HOUR, 7), it.getInt(MINUTE, 0))
        } ?: Alarm(false, 7, 0)

    /** The next time the clock shows [hour]:[minute] */
    private fun nextTime(hour: Int, minute: Int): Long {
        val time = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // A time already reached today moves to tomorrow. At 07:30, asking for 07:00 gives 07:00
        // the next day, and asking for 07:30 exactly also moves on, since <= catches it.
        if (time.timeInMillis <= System.currentTimeMillis()) time.add(Calendar.DAY_OF_YEAR, 1)
        return time.timeInMillis
    }

    /**
     * Request code 0 and one explicit intent make set and cancel address the same PendingIntent,
     * and FLAG_UPDATE_CURRENT reuses it.
     */
    private fun ring(context: Context) = PendingIntent.getBroadcast(
        context, 0, Intent(context, AlarmReceiver::class.java), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )

    /** Sets the alarm on at [hour]:[minute]; Android's AlarmManager rings it. */
    fun set(hour: Int, minute: Int) {
        ContextHolder.current()?.let { holder ->
            val context = holder.application()
            context.getSystemService(AlarmManager::class.java)?.set(AlarmManager.RTC_WAKEUP, nextTime(hour, minute), ring(context))
        }
        ContextHolder.current()?.preferences()?.edit { putBoolean(ENABLED, true).putInt(HOUR, hour).putInt(MINUTE, minute) }
        AlarmNotifier.notifyChanged(alarm)
    }

    fun cancel() {
        ContextHolder.current()?.application()?.let { it.getSystemService(AlarmManager::class.java)?.cancel(ring(it)) }
        ContextHolder.current()?.preferences()?.edit { putBoolean(ENABLED, false) }
        AlarmNotifier.notifyCancelled(alarm)
    }
}
