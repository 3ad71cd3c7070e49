/*
 * Stores the sleep timer's duration in the current context's preferences and copies it into the
 * timer state on load.
 */
package sleep

import androidx.core.content.edit
import base.BaseViewModel
import app.ContextHolder
import sleeptimer.SleepTimerState

/** Keeps the sleep timer's chosen duration on the device. */
class SleepTimerPrefs : BaseViewModel<Any>() {

    fun load(state: SleepTimerState) {
        // With no current context or nothing stored, the duration falls back to 0.
        state.duration = ContextHolder.current()?.preferences()?.getLong(DURATION, 0) ?: 0
    }

    fun save(duration: Long) {
        ContextHolder.current()?.preferences()?.edit { putLong(DURATION, duration) }
    }

    private companion object {
        const val DURATION = "sleep_timer_duration"
    }
}
