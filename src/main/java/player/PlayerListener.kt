package player

/** Told when the player's service changes and when its playback state changes. */
interface PlayerListener {
    fun onServiceChanged(service: Service?)
    fun onPlayerEvent(event: PlayerEvent?)
}
