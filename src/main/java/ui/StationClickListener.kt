/*
 * Callback taking the tapped station from the startup configuration.
 */
package ui

import com.renvolia.templateapp.core.startup.Startup

interface StationClickListener {
    fun onStationClicked(stationItem: Startup.Station)
}
