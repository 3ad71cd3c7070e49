package station

import session.AppSession

/** Tells a station by its id. */
class StationIdentifier(private val stationId: String) {

    /** The station's number: its place in the configuration's station list, from 1; null when it is not there. */
    fun toNumber(): Int? = AppSession.stations.indexOfFirst { it.stationId == stationId }.takeIf { it >= 0 }?.plus(1)
}
