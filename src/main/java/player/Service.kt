package player

import playback.PlaybackManager

/** Something the player plays: a station's live stream, an on-demand item or an episode. */
interface Service {
    val id: String?
    val title: String?
    val streamUrl: String?
    val serviceType: ServiceType
    val imageUrl: String? get() = null
    val description: String? get() = null

    /** The player that plays this service */
    val player: Player
        get() = PlaybackManager
}
