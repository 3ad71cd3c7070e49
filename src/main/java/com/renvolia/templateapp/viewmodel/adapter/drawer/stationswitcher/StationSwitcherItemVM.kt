/*
 * Wraps a nested station item view model for one station switcher row and reports the chosen
 * station to its own view. setStation stores the station, makes this object the nested model's
 * view and then binds it. notifyStationSelected forwards the stored station.
 */
package com.renvolia.templateapp.viewmodel.adapter.drawer.stationswitcher

import common.ViewModelDelegate
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.viewmodel.adapter.stations.StationItemVM
import base.BaseViewModel

class StationSwitcherItemVM: BaseViewModel<StationSwitcherItemVM.StationSwitcherActions>(), BaseViewModel.BaseView<StationSwitcherItemVM> {

    private var station: Startup.Station? = null
    /**
     * The renamed JVM getter keeps the delegated property's getter from clashing with
     * getStationVM() below.
     */
    @get:JvmName("stationItemVM")
    private val stationVM by ViewModelDelegate(this, StationItemVM::class)

    fun getStationVM(): StationItemVM {
        return stationVM
    }

    fun setStation(item: Startup.Station) {
        station = item
        stationVM.setView(this)
        stationVM.bind(item)
    }

    fun notifyStationSelected() {
        station?.let { view?.onStationSelected(it) }
    }

    override fun onCleared() {
        super.onCleared()
    }

    interface StationSwitcherActions: BaseViewModel.BaseView<StationSwitcherItemVM> {
        fun onStationSelected(station: Startup.Station)
    }

}
