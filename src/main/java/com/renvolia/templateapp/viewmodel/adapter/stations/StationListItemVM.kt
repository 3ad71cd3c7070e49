/*
 * Backs one row of a station list and owns a nested StationItemVM that shows the station's
 * details. bind saves the station, attaches this row as the nested view model's view and binds it
 * with the same station; onClick then hands the saved station to the StationListener.
 */
package com.renvolia.templateapp.viewmodel.adapter.stations

import base.BaseViewModel
import com.renvolia.templateapp.core.startup.Startup
import common.ViewModelDelegate

class StationListItemVM : BaseViewModel<StationListItemVM.StationListener>(), BaseViewModel.BaseView<StationItemVM> {

    // ****************************************
    // Private Variables
    // ****************************************

    private var station: Startup.Station? = null

    // ****************************************
    // Lazy Variables
    // ****************************************

    val stationItemVM: StationItemVM by ViewModelDelegate(this, StationItemVM::class)

    // ****************************************
    // Functions
    // ****************************************

    fun bind(item: Startup.Station) {
        this.station = item
        // The view is attached before the nested bind, so the nested view model already has this
        // row as its view while it binds.
        stationItemVM.setView(this)
        stationItemVM.bind(item)
    }

    fun onClick() {
        // Before bind the station is null and a click does nothing; with no listener attached it
        // is also ignored.
        this.station?.also { station ->
            view?.onStationClick(station)
        }
    }

    public override fun onCleared() {
        super.onCleared()
    }

    // ****************************************
    // Interfaces
    // ****************************************

    interface StationListener : BaseViewModel.BaseView<StationListItemVM> {

        fun onStationClick(station: Startup.Station)

    }

}
