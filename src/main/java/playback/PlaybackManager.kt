package playback

import android.media.MediaPlayer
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
    }

    override fun addListener(listener: PlayerListener) {
        if (listener !in listeners) listeners.add(listener)
    }

    override fun removeListener(listener: PlayerListener) {
        listeners.remove(listener)
    }
}
