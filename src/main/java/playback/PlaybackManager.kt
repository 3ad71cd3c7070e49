/*
 * Plays one service at a time through a single MediaPlayer. Each play releases the previous player
 * and moves the state from BUFFERING to PLAYING once it is prepared. Completion or an error stops
 * playback. Every state change is sent to all player listeners. While the state is PLAYING, a
 * main-thread handler also sends a progress event each second to the listeners that implement
 * PlaybackEventListener.
 */
package playback

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import androidx.core.os.bundleOf
import player.PlaybackEvent
import player.PlaybackEventListener
import player.Player
import player.PlayerEvent
import player.PlayerListener
import player.Service
import status.PlaybackStatus

/** The app's player: plays a service's stream with Android's MediaPlayer. */
object PlaybackManager : Player {

    private val listeners = mutableListOf<PlayerListener>()
    private var mediaPlayer: MediaPlayer? = null

    override var currentService: Service? = null
        private set

    override var playbackState = PlaybackStatus.STOPPED
        private set

    /**
     * Runs the once-a-second progress ticks on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /** How far the current item has played, in percent */
    override val progress: Int
        get() = mediaPlayer?.takeIf { playbackState == PlaybackStatus.PLAYING && it.duration > 0 }?.let { it.currentPosition * 100 / it.duration } ?: 0

    /**
     * The old player is released first, and listeners hear of a service change only when the new
     * service is not equal to the current one.
     */
    override fun play(service: Service) {
        release()
        if (service != currentService) {
            currentService = service
            listeners.toList().forEach { it.onServiceChanged(service) }
        }
        setState(PlaybackStatus.BUFFERING)
        mediaPlayer = MediaPlayer().apply {
            setDataSource(service.streamUrl)
            setOnPreparedListener {
                it.start()
                setState(PlaybackStatus.PLAYING)
            }
            // Returning true from the error listener marks the error as handled, so MediaPlayer
            // does not also call the completion listener.
            setOnCompletionListener { stop() }
            setOnErrorListener { _, _, _ ->
                stop()
                true
            }
            prepareAsync()
        }
    }

    override fun stop() {
        release()
        setState(PlaybackStatus.STOPPED)
    }

    private fun release() {
        mediaPlayer?.release()
        mediaPlayer = null
    }

    private fun setState(state: PlaybackStatus) {
        playbackState = state
        val event = PlayerEvent(state, currentService)
        listeners.toList().forEach { it.onPlayerEvent(event) }
        // Cancels any pending tick, so only a new PLAYING state starts ticking again.
        handler.removeCallbacksAndMessages(null)
        if (state == PlaybackStatus.PLAYING) tellProgress()
    }

    /** Tells the playback event listeners the progress every second while playing. */
    private fun tellProgress() {
        val service = currentService ?: return
        // Progress is a whole percent: a position of 30,000 ms in a 120,000 ms item gives 25, and
        // a duration of 0 or less gives 0.
        val event = PlaybackEvent(service.serviceType, PlaybackEvent.EventType.PROGRESS, bundleOf("progress" to progress))
        listeners.filterIsInstance<PlaybackEventListener>().forEach { it.playerEventReceived(event) }
        // Reposts itself, so ticks continue until setState removes them.
        handler.postDelayed(::tellProgress, 1_000)
    }

    override fun addListener(listener: PlayerListener) {
        if (listener !in listeners) listeners.add(listener)
    }

    override fun removeListener(listener: PlayerListener) {
        listeners.remove(listener)
    }
}
