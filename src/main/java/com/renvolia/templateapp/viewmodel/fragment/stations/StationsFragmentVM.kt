/*
 * Backs the station list screen: start registers the stations destination, copies
 * AppSession.stations without the current station, and then notifies the view. Clicking a station
 * navigates to a station change that carries its id. The navigator reference is dropped when the
 * view is destroyed, but the listener's disposer is disposed and the listener cleared only in
 * onCleared.
 */
package com.renvolia.templateapp.viewmodel.fragment.stations

import session.AppSession
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.core.styles.Styles
import disposal.Disposer
import base.BaseViewModel
import navigation.Navigator
import listeners.StationListener

class StationsFragmentVM : BaseViewModel<StationsFragmentVM.StationsView>() {

    private var navigator: Navigator? = null
    private var disposable: Disposer? = null

    var stations: List<Startup.Station>? = null
        private set

    lateinit var style: Styles.Style

    var stationListener: StationListener? = object : StationListener {
        override fun onStationClick(station: Startup.Station) {
            // Once onViewDestroyed has cleared navigator, a click does nothing.
            navigator?.navigateTo(Navigator.Destination.STATION_CHANGE, data = station.stationId)
        }

        override fun onSubscribe(disposer: Disposer) {
            disposable = disposer
        }
    }
        private set

    fun start(navigator: Navigator?) {
        this.navigator = navigator
        navigator?.setDestination(Navigator.Destination.STATIONS, AppSession.getFeatures(Startup.FeatureType.STATIONS).firstOrNull())
        // Every station except the one currently playing
        stations = AppSession.stations.toMutableList().apply {
            AppSession.currentStation()?.let {
                // remove drops only the first element equal to the current station, and does
                // nothing if that station is not in the list.
                remove(it)
            }
        }
        view?.onViewModelReady(this)
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        this.navigator = null
    }

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
        stationListener = null
    }

    interface StationsView : BaseViewModel.BaseView<StationsFragmentVM>
}
