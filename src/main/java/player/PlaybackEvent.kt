package player

import android.os.Bundle

/** A message from the player about what it plays, e.g. the progress of an on-demand item. */
class PlaybackEvent(val serviceType: ServiceType, val eventType: EventType, val extras: Bundle? = null) {
    enum class EventType { PROGRESS }
}
