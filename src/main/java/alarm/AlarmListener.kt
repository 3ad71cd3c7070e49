/*
 * Receives the alarm's state after it changes or is cancelled.
 */
package alarm

interface AlarmListener {
    fun onAlarmChanged(alarm: Alarm)
    fun onAlarmCancelled(alarm: Alarm)
}
