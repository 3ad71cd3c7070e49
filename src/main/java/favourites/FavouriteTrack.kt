/*
 * Wraps a liked track so the player can play its preview as an on-demand item.
 */
package favourites

import com.renvolia.templateapp.core.tracks.TrackType
import player.Service
import player.ServiceType

/** A liked track; its preview plays. */
data class FavouriteTrack(
    override val title: String?,
    override val artist: String?,
    override val imageUrl: String?,
    override val previewUrl: String?
) : TrackType, Service {
    /**
     * Tracks with the same artist and title share an id; a null part shows as "null".
     */
    override val id: String get() = "$artist - $title"
    override val streamUrl: String? get() = previewUrl
    override val serviceType: ServiceType get() = ServiceType.IP_OD
}
