/*
 * Exposes a station's id, name and stream url as a live service the player can play; equality
 * comes from the data class and compares stations.
 */
package playback

import com.renvolia.templateapp.core.startup.Startup
import player.Service
import player.ServiceType

/** A station's live stream. */
data class StationService(val station: Startup.Station) : Service {
    override val id: String? get() = station.stationId
    override val title: String? get() = station.name
    override val streamUrl: String? get() = station.streamUrl
    override val serviceType: ServiceType get() = ServiceType.IP_LIVE
}
