package player

/** What the player plays has changed: its service. */
class NowPlayingEvent(val service: Service?)
