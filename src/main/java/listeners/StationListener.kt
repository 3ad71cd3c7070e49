/*
 * Told when a station is tapped, and handed disposers of its work.
 */
package listeners

import com.renvolia.templateapp.core.startup.Startup
import disposal.Disposer

interface StationListener {
    fun onStationClick(station: Startup.Station)
    fun onSubscribe(disposer: Disposer)
}
