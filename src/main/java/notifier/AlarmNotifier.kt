/*
 * Keeps one process-wide list of alarm listeners, each added at most once, and tells every
 * listener registered at the moment of the call when an alarm is set or cancelled.
 */
package notifier

import alarm.Alarm
import alarm.AlarmListener

/** Tells the registered listeners when the alarm is set or cancelled. */
object AlarmNotifier {

    private val listeners = mutableListOf<AlarmListener>()

    fun register(listener: AlarmListener) {
        if (listener !in listeners) listeners.add(listener)
    }

    fun unregister(listener: AlarmListener) {
        listeners.remove(listener)
    }

    /**
     * Iterates over a copy, so a listener may register or unregister while it is being told.
     */
    fun notifyChanged(alarm: Alarm) = listeners.toList().forEach { it.onAlarmChanged(alarm) }

    fun notifyCancelled(alarm: Alarm) = listeners.toList().forEach { it.onAlarmCancelled(alarm) }
}
