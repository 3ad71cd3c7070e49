package player

import status.PlaybackStatus

/** A change of the player's playback state while it plays [service]. */
class PlayerEvent(val status: PlaybackStatus, val service: Service?) {
    val serviceType: ServiceType?
        get() = service?.serviceType
}
