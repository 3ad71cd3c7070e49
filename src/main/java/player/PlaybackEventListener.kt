package player

/** A player listener that also receives the player's messages. */
interface PlaybackEventListener : PlayerListener {
    fun playerEventReceived(evt: PlaybackEvent)
    override fun onServiceChanged(service: Service?) {}
    override fun onPlayerEvent(event: PlayerEvent?) {}
}
