package player

import status.PlaybackStatus

/** Plays one service at a time and tells its listeners what happens. */
interface Player {
    val currentService: Service?
    val playbackState: PlaybackStatus

    /** How far the current item has played, in percent */
    val progress: Int

    fun play(service: Service)
    fun stop()
    fun addListener(listener: PlayerListener)
    fun removeListener(listener: PlayerListener)
}
