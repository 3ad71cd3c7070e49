package sleeptimer

import android.os.Handler
import android.os.Looper
import playback.PlaybackManager

/** The sleep timer: its duration, and playback stops when a started timer runs out. */
object SleepTimerState {

    private val handler = Handler(Looper.getMainLooper())

    /** The chosen duration, in milliseconds */
    var duration: Long = 0

    fun start(duration: Long) {
        this.duration = duration
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ PlaybackManager.stop() }, duration)
    }
}
