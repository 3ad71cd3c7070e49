/*
 * Holds one station for a list row: bind stores the Startup.Station and derives its numeric form
 * from stationId through StationIdentifier.
 */
package com.renvolia.templateapp.viewmodel.adapter.stations

import base.BaseViewModel
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import station.StationIdentifier

class StationItemVM(
    val style: Styles.Style
) : BaseViewModel<Any>() {

    // ****************************************
    // Public Variables
    // ****************************************

    var station: Startup.Station? = null
        private set

    var stationNumber: Int? = null
        private set

    // ****************************************
    // Functions
    // ****************************************

    fun bind(item: Startup.Station) {
        this.station = item
        // A null stationId gives a null stationNumber without constructing a StationIdentifier.
        this.stationNumber = item.stationId?.let { StationIdentifier(it).toNumber() }
    }

    public override fun onCleared() {
        super.onCleared()
    }

}
